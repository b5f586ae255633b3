package com.lanvebex.portallauncher.webstarter.wizard;

/**
 * Une classe affectée à une étape abandonnée du wizard.
 * <p>
 *
 * @see com.lanvebex.portallauncher.webstarter.wizard.Wizard
 * @see com.lanvebex.portallauncher.webstarter.wizard.WizardPage
 * @see com.lanvebex.portallauncher.webstarter.wizard.WizardTextPage
 */
public class WizardAbortPage extends WizardTextPage {

    /**
     * Adds nothing beyond WizardTextPage; only its type tells it apart.
     */
    public WizardAbortPage(String title) {
        super(title);
    }
}
