package com.lanvebex.portallauncher.webstarter.wizard;

/**
 * Une étape du wizard qui affiche un texte (une ligne par "\n") et une note
 * en bas de page.
 *
 * @see com.lanvebex.portallauncher.webstarter.wizard.WizardRenderer
 */
public class WizardTextPage extends WizardPage {

    private String text = "";
    private String backPageNote;

    public WizardTextPage(String title) {
        super(title);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setBackPageNote(String note) {
        this.backPageNote = note;
    }

    public String getBackPageNote() {
        return backPageNote;
    }
}
