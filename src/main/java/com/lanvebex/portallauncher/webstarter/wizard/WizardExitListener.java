package com.lanvebex.portallauncher.webstarter.wizard;

import java.util.EventListener;

/**
 * Ecoute la sortie d'un wizard (fin ou abandon).
 *
 * @see com.lanvebex.portallauncher.webstarter.wizard.WizardExitEvent
 */
public interface WizardExitListener extends EventListener {
    public void wizardExited(WizardExitEvent e);
}
