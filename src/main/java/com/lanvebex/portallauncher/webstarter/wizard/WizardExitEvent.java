package com.lanvebex.portallauncher.webstarter.wizard;

import java.util.EventObject;

/**
 * Une classe représentant l'information indiquant la façon dont s'est terminé
 * le wizard.
 * <p>
 *
 * @see com.lanvebex.portallauncher.webstarter.wizard.WizardExitListener
 */
public class WizardExitEvent extends EventObject {

    /**
     * FINISH is sent for a finish click and also when Next is pressed on the last page; CANCEL
     * comes only from the cancel button.
     */
    public final static int FINISH = 0;
    public final static int CANCEL = 1;

    private int type;

    /**
     * Constructeur, appelé par le wizard.
     *
     * @param wiz   le wizard qui a été quitté
     * @param type  FINISH si l'utilisateur a utilisé le dernier bouton; CANCEL sinon
     */
    public WizardExitEvent(Wizard wiz, int type) {
        super(wiz);
        this.type = type;
    }

    /**
     * Rend le type de sortie du wizard.
     */
    public int getType() {
        return type;
    }

}
