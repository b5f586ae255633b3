/*
 * Directory entry edited through a text field and a browse button. Until getEditor builds the
 * field, the value lives in dir; after that, getValue reads the field text. Enter in the field, or
 * a choice in the modal file selector, goes through setValue. setValue trims one trailing
 * separator and keeps dir and the field in step.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import com.lanvebex.portallauncher.webstarter.awt.FileSelector;
import com.lanvebex.portallauncher.webstarter.util.DirectoryFilter;
import com.lanvebex.portallauncher.webstarter.util.Language;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * Une classe représentant une entrée de type répertoire dans un wizard.
 * <p>
 *
 * @see com.lanvebex.portallauncher.webstarter.wizard.Wizard
 * @see com.lanvebex.portallauncher.webstarter.wizard.WizardPage
 * @see com.lanvebex.portallauncher.webstarter.wizard.WizardInteriorPage
 */
public class WizardDirectoryEntry extends WizardEntry implements ActionListener {

    private String dir;

    private TextField tf;
    private Button browseBut;

    public WizardDirectoryEntry(Object id, String name, String question) {
        super(id, name, question);
    }

    public WizardDirectoryEntry(Object id, String name,
            String question, String dir) {
        this(id, name, question);
        this.dir = dir;
    }

    /**
     * Once an editor exists, the field text wins, even if it was typed without pressing Enter.
     */
    public String getValue() {
        if (tf != null)
            return tf.getText();
        return dir;
    }

    /**
     * Removes one trailing separator only; e.g. with / as separator, "/opt/app/" becomes
     * "/opt/app". The field is rewritten only when its text differs.
     */
    public void setValue(String dir) {
        if (dir != null && dir.endsWith(File.separator))
            dir = dir.substring(0, dir.length() - 1);
        this.dir = dir;
        if (tf != null && !tf.getText().equals(dir))
            tf.setText(dir);
    }

    public String getDisplayableValue() {
        return getValue();
    }

    public Component getEditor() {
        Panel p = new Panel();

        p.setLayout(new FlowLayout());
        // Each call builds a new field and replaces tf, starting from dir.
        tf = new TextField(20);
        tf.setText(dir);
        browseBut = new Button(Language.getInstance().
                getWidgetString("wizard.directoryentry.browse"));

        p.add(tf);
        p.add(browseBut);

        if (isEditable()) {
            tf.addActionListener(this);
            browseBut.addActionListener(this);
        } else {
            tf.setEditable(false);
            browseBut.setEnabled(false);
        }

        return p;
    }

    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == tf)
            setValue(tf.getText());
        else {
            // remonte jusqu'au Frame englobant pour ouvrir le dialogue
            Component c;
            // Climbs parents to the enclosing Frame that owns the dialog; the button must sit
            // inside a Frame.
            for (c = (Component) ae.getSource(); !(c instanceof Frame);
                    c = c.getParent()) ;
            Frame mainFrame = (Frame) c;
            FileSelector fileDlg = new FileSelector(mainFrame,
                    getQuestion(), FileSelector.SAVE);
            fileDlg.setModal(true);
            fileDlg.setFilenameFilter(new DirectoryFilter());

            // Splits at the last separator; e.g. "/opt/app" opens in "/opt" with "app"
            // preselected, and a path without a separator is given only as the file name.
            String fullDir = getValue();
            if (fullDir != null) {
                int idx = fullDir.lastIndexOf(File.separator);
                if (idx >= 0) {
                    fileDlg.setDirectory(fullDir.substring(0, idx));
                    fileDlg.setFile(fullDir.substring(idx + 1));
                } else
                    fileDlg.setFile(fullDir);
            }

            Point loc = tf.getLocationOnScreen();
            Dimension dim = tf.getSize();
            // Puts the dialog 10 pixels below the text field.
            fileDlg.setLocation(loc.x, loc.y + dim.height + 10);

            // The dialog is modal, so this blocks until it closes.
            fileDlg.show();

            // A null file means nothing was chosen, and the value stays as it was.
            if (fileDlg.getFile() == null)
                return;

            // Joins directory and file as returned; setValue then trims one trailing separator.
            setValue(new StringBuffer().append(fileDlg.getDirectory()).
                    append(fileDlg.getFile()).toString());

        }

    }


}
