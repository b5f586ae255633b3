package com.lanvebex.portallauncher.webstarter.wizard;

/**
 * Une classe représentant une étape particulière dans un wizard.
 * <p>
 *
 * @see com.lanvebex.portallauncher.webstarter.wizard.Wizard
 * @see com.lanvebex.portallauncher.webstarter.wizard.WizardTextPage
 * @see com.lanvebex.portallauncher.webstarter.wizard.WizardInteriorPage
 */
public class WizardPage {

    // Le titre de l'étape
    private String title;

    // Le texte à écrire sur le bouton "suivant"
    private String nextButtonLabel;

    /**
     * Holds a single listener. Setting another replaces it, and null removes it, which makes Next
     * and Back move at once.
     */
    private PageChangedListener listener;

    // L'étape suivante pour le wizard
    private WizardPage nextPage;
    // L'étape précédente pour le wizard
    WizardPage prevPage;

    /**
     * Constructeur générique.
     *
     * @param title   le titre de l'étape
     */
    public WizardPage(String title) {
        // Every page starts with the localized Next label; the wizard puts this label on the
        // button each time the page is rendered.
        nextButtonLabel = Wizard.STD_NEXT_LBL;
        this.title = title;
    }

    /**
     * Initialise la page suivante pour le wizard.
     *
     * @param nextPage   la page
     * @param keepPrevPage indique si la page courante doit être la page précédente
     * de nextPage
     */
    public void setNextPage(WizardPage nextPage, boolean keepPrevPage) {
        // Clears the old next page's back link first, so that page no longer points here.
        if (this.nextPage != null)
            this.nextPage.prevPage = null;
        this.nextPage = nextPage;
        // With keepPrevPage false, the new page's previous link is not set. Example:
        // a.setNextPage(b) followed by a.setNextPage(b, false) leaves b with no previous page.
        if (keepPrevPage && this.nextPage != null)
            this.nextPage.prevPage = this;
    }

    public void setNextPage(WizardPage nextPage) {
        setNextPage(nextPage, true);
    }

    /**
     * Rend la page suivante et null s'il n'y en a pas.
     */
    public WizardPage getNextPage() {
        return nextPage;
    }

    /**
     * Rend la page précédente et null s'il n'y en a pas.
     */
    public WizardPage getPreviousPage() {
        return prevPage;
    }

    /**
     * Rend le titre de l'étape.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Initialise le texte figurant sur le bouton "SUIVANT".
     *
     * @param label   Le texte du bouton
     */
    public void setNextButtonLabel(String label) {
        this.nextButtonLabel = label;
    }

    /**
     * Rend le texte figurant sur le bouton "SUIVANT".
     */
    public String getNextButtonLabel() {
        return nextButtonLabel;
    }

    public void setPageChangedListener(PageChangedListener l) {
        this.listener = l;
    }

    public boolean hasPageChangedListeners() {
        return (listener != null);
    }

    /**
     * Does nothing without a listener. The wizard checks hasPageChangedListeners first and moves
     * on its own in that case.
     */
    public void firePageChanged(PageChangedEvent e) {
        if (listener == null)
            return;
        listener.pageChanged(e);
    }

}
