/*
 * Shows a wizard as a title bar, a center renderer for the current page, and a bottom row of back,
 * next and cancel buttons. Pages are linked from firstPage, and run shows the first page and keeps
 * the exit listener. Next and back move at once, unless the page has a listener; then a
 * PageChangedEvent is sent, and the move waits until the listener calls accept, refuse or setPage.
 * Cancel, or next on a page with no next page, reports to the exit listener. Wait pages disable
 * both buttons and move on by themselves in the direction they were reached.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import com.lanvebex.portallauncher.webstarter.awt.Separator;
import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.util.Services;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Une classe réalisant l'affichage d'un wizard en respectant le look d'un
 * installshield, c'est à dire:
 * <ul>
 * <li>divisé en deux zones de couleur différente
 * <li>un logo dans la zone gauche
 * <li>une zone à droite pour afficher chaque page de la suite
 * <li>trois boutons standards (suivant, précédent, annuler)
 * </ul>
 */
public class Wizard extends Panel implements ActionListener {

	Component icon;
	WizardPage firstPage; // premiere page du wizard
	/**
	 * Set only by renderPage; next and back dereference it, so run must come before any button
	 * press.
	 */
	WizardPage curPage; // page courante

	Panel buttonsPanel; // le panel des boutons

	WizardRenderer pageRenderer; // celui dans lequel on affiche la petite page

	WizardExitListener exitListener;

	Font titleFont;

	Button nextBut;

	Button backBut;

	Button cancelBut; // les boutons de la parties basse

	public final static String STD_NEXT_LBL = Language.getInstance()
			.getWidgetString("wizard.NEXT");

	public final static String STD_BACK_LBL = Language.getInstance()
			.getWidgetString("wizard.BACK");

	public final static String STD_CANCEL_LBL = Language.getInstance()
			.getWidgetString("wizard.CANCEL");

	public final static String STD_FINISH_LBL = Language.getInstance()
			.getWidgetString("wizard.FINISH");

	public final static String STD_PROCEED_LBL = Language.getInstance()
			.getWidgetString("wizard.PROCEED");

	/**
	 * actionPerformed dispatches on these component names, not on labels, so changing the next
	 * label keeps its meaning.
	 */
	private final static String NEXTID = "next";
	private final static String BACKID = "back";
	private final static String CANCELID = "cancel";
	private final static String FINISHID = "finish";

	/**
	 * Direction passed to renderPage; only PREV sends a wait page backwards, and any other value
	 * sends it forwards.
	 */
	public final static int SET = 0;

	public final static int PREV = 1;

	public final static int NEXT = 2;

	/**
	 * Construit un composant en initialisant l'icone de la partie gauche et le
	 * titre.
	 */
	public Wizard(String title, Component icon) {
		this.icon = icon;
		setLayout(new BorderLayout());

		buttonsPanel = new Panel();
		buttonsPanel.setBackground(WizardRenderer.buttonBackground);
		add(buttonsPanel, "South");

		pageRenderer = new WizardRenderer(this);
		add(pageRenderer, "Center");

		// The leading space keeps the title off the left edge.
		Label titleLbl = new Label(new StringBuffer().append(" ").append(title)
				.toString());
		titleLbl.setBackground(WizardRenderer.titleBackground);
		titleLbl.setForeground(WizardRenderer.titleForeground);
		titleLbl.setFont(WizardRenderer.mainTitleFont);
		add(titleLbl, "North");

		nextBut = new Button(STD_NEXT_LBL);
		nextBut.setName(NEXTID);
		backBut = new Button(STD_BACK_LBL);
		backBut.setName(BACKID);
		cancelBut = new Button(STD_CANCEL_LBL);
		cancelBut.setName(CANCELID);

		nextBut.setBackground(WizardRenderer.buttonBackground);
		nextBut.setForeground(WizardRenderer.buttonForeground);
		nextBut.setFont(WizardRenderer.buttonFont);
		backBut.setBackground(WizardRenderer.buttonBackground);
		backBut.setForeground(WizardRenderer.buttonForeground);
		backBut.setFont(WizardRenderer.buttonFont);
		cancelBut.setBackground(WizardRenderer.buttonBackground);
		cancelBut.setForeground(WizardRenderer.buttonForeground);
		cancelBut.setFont(WizardRenderer.buttonFont);

		nextBut.addActionListener(this);
		backBut.addActionListener(this);
		cancelBut.addActionListener(this);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonsPanel.setLayout(gbl);

		// Row 0 holds the separator across all three columns; row 1 holds the buttons.
		Separator sep = new Separator(Separator.HORIZONTAL);
		sep.setBackground(WizardRenderer.buttonBackground);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 3;
		gbc.weightx = 1.0;
		gbc.anchor = gbc.NORTHWEST;
		gbc.fill = gbc.HORIZONTAL;
		gbl.setConstraints(sep, gbc);
		buttonsPanel.add(sep);

		gbc.fill = gbc.NONE;
		gbc.gridwidth = 1;
		gbc.gridy++;
		gbc.anchor = gbc.EAST;
		// Back takes all the spare width and anchors east, so the three buttons sit together at
		// the right.
		gbc.weightx = 1.0;
		gbl.setConstraints(backBut, gbc);
		buttonsPanel.add(backBut);
		gbc.anchor = gbc.CENTER;
		gbc.gridx++;
		gbc.weightx = 0.0;
		gbl.setConstraints(nextBut, gbc);
		buttonsPanel.add(nextBut);
		gbc.anchor = gbc.CENTER;
		gbc.gridx++;
		// Set after back and next are placed, so only cancel gets these insets.
		gbc.insets = new Insets(8, 10, 10, 10);
		gbl.setConstraints(cancelBut, gbc);
		buttonsPanel.add(cancelBut);

		validate();
	}

	/**
	 * Rend l'icone de la colonne de gauche.
	 */
	public Component getIcon() {
		return icon;
	}

	public void setFirstPage(WizardPage firstPage) {
		this.firstPage = firstPage;
	}

	public WizardPage getFirstPage() {
		return firstPage;
	}

	/**
	 * firstPage must already be set, since renderPage dereferences the page.
	 */
	public void run(WizardExitListener l) {
		renderPage(firstPage, NEXT);
		exitListener = l;
	}

	/**
	 * Gestion des actions sur bouton
	 */
	public void actionPerformed(ActionEvent evt) {
		// The source must be a named Component; names not matched below are ignored.
		String name = ((Component) evt.getSource()).getName();
		if (name.equals(NEXTID))
			next();
		else if (name.equals(BACKID))
			back();
		else if (name.equals(CANCELID))
			cancel();
		else if (name.equals(FINISHID))
			finish();
	}

	/**
	 * Appelé lorsque l'on appuie sur le bouton "SUIVANT".
	 */
	protected void next() {
		// With a listener, the page stays until the listener answers through the event; without
		// one, the move happens now.
		if (curPage.hasPageChangedListeners())
			curPage.firePageChanged(new PageChangedEvent(this, curPage,
					PageChangedEvent.NEXT));
		else
			setNextPage();
	}

	/**
	 * Appelé lorsque l'on appuie sur le bouton "PRECEDENT".
	 */
	private void back() {
		if (curPage.hasPageChangedListeners())
			curPage.firePageChanged(new PageChangedEvent(this, curPage,
					PageChangedEvent.BACK));
		else
			setPrevPage();
	}

	/**
	 * Appelé lorsque l'on appuie sur le bouton "ANNULER".
	 */
	private void cancel() {
		// Empties the wizard of its title, renderer and buttons before notifying.
		removeAll();
		if (exitListener != null)
			exitListener.wizardExited(new WizardExitEvent(this,
					WizardExitEvent.CANCEL));
	}

	/**
	 * Appelé lorsque l'on appuie sur le bouton "FINIR".
	 */
	private void finish() {
		removeAll();
		if (exitListener != null)
			exitListener.wizardExited(new WizardExitEvent(this,
					WizardExitEvent.FINISH));
	}

	/**
	 * Reached through PageChangedEvent.accept; any type other than NEXT moves back.
	 */
	protected void accept(PageChangedEvent e) {
		if (e.getType() == PageChangedEvent.NEXT)
			setNextPage();
		else
			setPrevPage();
	}

	/**
	 * The current page stays shown; a non-null message goes to Services.printNonAckMessage.
	 */
	protected void refuse(PageChangedEvent e, String message) {
		if (message != null)
			Services.printNonAckMessage(0, message);
	}

	protected void renderPage(WizardPage page, int way) {
		curPage = page;

		// Back is usable only when the page has a previous link.
		backBut.setEnabled(page.getPreviousPage() != null);

		// Re-enabled on every render, because a wait page disables it.
		nextBut.setEnabled(true);
		nextBut.setLabel(page.getNextButtonLabel());
		if (page instanceof WizardWaitPage) {
			nextBut.setEnabled(false);
			backBut.setEnabled(false);
		}
		pageRenderer.render(page);
		validate();
		// Moving through next or back lets a wait page's listener see the event; e.g. a wait page
		// reached by back (PREV) steps back again. Consecutive wait pages with no listeners
		// recurse through this method.
		if (page instanceof WizardWaitPage)
			if (way == PREV)
				back();
			else
				next();
	}

	private void setNextPage() {
		// No next page ends the wizard with FINISH, and the last page stays shown.
		if (curPage.getNextPage() == null) {
			if (exitListener != null)
				exitListener.wizardExited(new WizardExitEvent(this,
						WizardExitEvent.FINISH));
		} else
			renderPage(curPage.getNextPage(), NEXT);
	}

	private void setPrevPage() {
		// On the first page back does nothing.
		if (curPage.getPreviousPage() != null)
			renderPage(curPage.getPreviousPage(), PREV);
	}

	public Object getInfo(String question) {
		return null;
	}

	/**
	 * Follows nextPage links from firstPage until null; e.g. three linked pages give an array of
	 * length 3, and a looping chain never ends.
	 */
	public WizardPage[] getPages() {
		Vector stepList = new Vector(1);
		for (WizardPage p = firstPage; p != null; p = p.getNextPage())
			stepList.addElement(p);
		WizardPage[] res = new WizardPage[stepList.size()];
		stepList.copyInto(res);
		return res;
	}

}
