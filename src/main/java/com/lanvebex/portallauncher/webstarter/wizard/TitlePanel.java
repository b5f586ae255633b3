package com.lanvebex.portallauncher.webstarter.wizard;

import java.awt.Panel;

/**
 * Bandeau de titre blanc des pages intérieures (voir WizardRenderer).
 */
class TitlePanel extends Panel {
    TitlePanel() {
        setBackground(WizardRenderer.pageBackground);
    }
}
