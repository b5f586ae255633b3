package com.lanvebex.portallauncher.webstarter.wizard;

import java.util.EventListener;

/**
 * Ecoute les changements de page d'un wizard (boutons "suivant" et "précédent").
 *
 * @see com.lanvebex.portallauncher.webstarter.wizard.PageChangedEvent
 */
public interface PageChangedListener extends EventListener {
    public void pageChanged(PageChangedEvent e);
}
