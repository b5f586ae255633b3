package com.lanvebex.portallauncher.webstarter.wizard;

/**
 * Une classe affectée à la dernière étape d'un wizard.
 * <p>
 *
 * @see com.lanvebex.portallauncher.webstarter.wizard.Wizard
 * @see com.lanvebex.portallauncher.webstarter.wizard.WizardPage
 * @see com.lanvebex.portallauncher.webstarter.wizard.WizardTextPage
 */
public class WizardCompletionPage extends WizardTextPage {

    /**
     * Adds nothing beyond WizardTextPage; only its type marks the last step.
     */
    public WizardCompletionPage(String title) {
        super(title);
    }
}
