/*
 * Holds one wizard entry's id, label, question and two flags, and leaves the editor component and
 * the text form of the value to subclasses. The flags are plain state, changed only through their
 * setters.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import java.awt.Component;

/**
 * Une entrée d'une page intérieure du wizard: un nom, une question et un
 * éditeur de la valeur.
 *
 * @see com.lanvebex.portallauncher.webstarter.wizard.WizardInteriorPage
 */
public abstract class WizardEntry {

    private Object id;
    private String name;
    private String question;
    /**
     * Starts false, so an entry is not summarizable until a caller sets it.
     */
    private boolean summarizable = false;
    /**
     * Starts true, and only setEditable(false) clears it.
     */
    private boolean editable = true;

    public WizardEntry(Object id, String name, String question) {
        this.id = id;
        this.name = name;
        this.question = question;
    }

    public String getName() {
        return name;
    }

    public String getQuestion() {
        return question;
    }

    public abstract Component getEditor();

    /**
     * Subclasses build this text from their own editor, because this class keeps no value.
     */
    public abstract String getDisplayableValue();

    public boolean isSummarizable() {
        return summarizable;
    }

    public void setSummarizable(boolean summarizable) {
        this.summarizable = summarizable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
