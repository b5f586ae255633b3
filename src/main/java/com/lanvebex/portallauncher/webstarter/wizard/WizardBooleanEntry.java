/*
 * Yes/no entry. The value lives in a field, and getEditor builds two grouped, radio-style
 * checkboxes from it. When editable, selecting a box writes back to the value; otherwise both
 * boxes are disabled. Each getEditor call replaces the stored boxes, so event sources are compared
 * against the newest editor.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Une classe représentant une entrée de type booléen (oui/non) dans un wizard.
 * <p>
 *
 * @see com.lanvebex.portallauncher.webstarter.wizard.Wizard
 * @see com.lanvebex.portallauncher.webstarter.wizard.WizardPage
 * @see com.lanvebex.portallauncher.webstarter.wizard.WizardInteriorPage
 */
public class WizardBooleanEntry extends WizardEntry implements ItemListener {

    private boolean value;
    private Checkbox yesCB;
    private Checkbox noCB;

    public WizardBooleanEntry(Object id, String name, String question) {
        super(id, name, question);
    }

    public WizardBooleanEntry(Object id, String name,
            String question, boolean value) {
        super(id, name, question);
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    /**
     * Fixed English text, not taken from Language.
     */
    public String getDisplayableValue() {
        if (value)
            return "Yes";
        else
            return "No";
    }

    public Component getEditor() {
        Container cont = new MyCont();
        cont.setLayout(new GridLayout(2, 1));
        CheckboxGroup cbg = new CheckboxGroup();
        // The group lets only one box be selected; the initial choice mirrors value.
        yesCB = new Checkbox("Yes", cbg, getValue());
        noCB = new Checkbox("No", cbg, !getValue());
        cont.add(yesCB);
        cont.add(noCB);
        if (isEditable()) {
            yesCB.addItemListener(this);
            noCB.addItemListener(this);
        } else {
            yesCB.setEnabled(false);
            noCB.setEnabled(false);
        }
        return cont;
    }

    public void itemStateChanged(ItemEvent ie) {
        // Only the yes box counts as true; e.g. an event from the no box, or from an older
        // editor's yes box, sets false.
        setValue((ie.getSource() == yesCB));
    }

}
