package com.lanvebex.portallauncher.webstarter.wizard;

import java.util.Vector;

/**
 * Une classe représentant une étape particulière dans un wizard. Cette étape
 * sert à récolter des informations de l'utilisateur (via des boites de saisie
 * prédéfinies).
 * <p>
 *
 * @see com.lanvebex.portallauncher.webstarter.wizard.Wizard
 * @see com.lanvebex.portallauncher.webstarter.wizard.WizardPage
 * @see com.lanvebex.portallauncher.webstarter.wizard.WizardTextPage
 */
public class WizardInteriorPage extends WizardPage {

    private String title;
    private Vector entryList;

    public WizardInteriorPage(String title) {
        super(title);
        entryList = new Vector();
    }

    /**
     * Entries keep insertion order; duplicates and nulls are stored as given.
     */
    public void addEntry(WizardEntry entry) {
        entryList.addElement(entry);
    }

    /**
     * Returns a new array on each call, so callers can change it without touching the page's list.
     */
    public WizardEntry[] getEntries() {
        WizardEntry[] res = new WizardEntry[entryList.size()];
        entryList.copyInto(res);
        return res;
    }

}
