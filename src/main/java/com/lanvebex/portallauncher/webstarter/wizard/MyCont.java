package com.lanvebex.portallauncher.webstarter.wizard;

import java.awt.Container;

/**
 * Conteneur des cases oui/non de WizardBooleanEntry.
 */
class MyCont extends Container {
}
