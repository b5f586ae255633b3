/*
 * Lays out one wizard page at a time in this AWT panel with GridBagLayout, and picks the layout
 * from the page's runtime type. Interior pages get a white title band with the page title and the
 * wizard icon, then a separator, then three rows for each entry: name, question and editor. Text
 * pages get a ScaleColorPanel column holding the icon, set beside the title and one label for each
 * line of text. Completion pages add a summary of earlier entries, and any text page can end with
 * a bottom note. The Wizard passed to the constructor supplies the icon and, for summaries, the
 * chain of pages from its first page.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import com.lanvebex.portallauncher.webstarter.awt.Separator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;

public class WizardRenderer extends Panel {
	public static final Color titleBackground = new Color(28,113,238);
	public static final Color titleForeground = Color.white;
	public static final Color buttonBackground = new Color(236,233,216);
	public static final Color buttonForeground = Color.black;
	public static final Color pageBackground = Color.white;
	public static final Color pageForeground = Color.black;
	public static final Color leftPanelColor = Color.blue;
	public static final Font mainTitleFont = new Font("Helvetica", Font.BOLD, 14);
	public static final Font pageTitleFont = new Font("Helvetica", Font.BOLD, 16);

	public static final Font pageEntryNameFont = new Font("Helvetica", Font.BOLD, 12);

	public static final Font pageTextFont = new Font("Helvetica", Font.PLAIN, 12);
	public static final Font backpageNoteFont = new Font("Helvetica", Font.PLAIN, 10);
	

	public static final Font buttonFont = new Font("Helvetica", Font.PLAIN, 12);
	
	private static Insets nullInsets = new Insets(0,0,0,0);
	private static Insets leftPanelInsets = nullInsets;
	private static Insets titleInsets = new Insets(4, 15, 10, 0);
	private static Insets textInsets = new Insets(0, 25, 0, 0);
	
	public static final Color topColorScale  = new java.awt.Color(50,55,136);
    public static final Color middleColorScale  = new java.awt.Color(175, 178, 233);
    public static final Color bottomColorScale  = new java.awt.Color(57, 63, 141);
    
	private Wizard wizard;
	
	public WizardRenderer(Wizard wiz) {
		wizard = wiz;
	}
	
	/**
	 * removeAll drops the previous page's components first. The two instanceof checks are
	 * independent, so a page of neither type leaves the panel empty.
	 */
	public void render(WizardPage page) {
		removeAll();
		if(page instanceof WizardTextPage)renderTextPage((WizardTextPage) page);
		if(page instanceof WizardInteriorPage)renderInteriorPage((WizardInteriorPage) page);
	}
	private void renderInteriorPage(WizardInteriorPage page) {
		setBackground(buttonBackground);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);
		TitlePanel topPanel = new TitlePanel();
		topPanel.setBackground(pageBackground);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbl.setConstraints(topPanel, gbc);
		add(topPanel);
		gbc.gridy++;

		Label titleLbl = new Label(page.getTitle());
		titleLbl.setForeground(pageForeground);
		titleLbl.setFont(pageTitleFont);

		GridBagLayout gbl2 = new GridBagLayout();
		GridBagConstraints gbc2 = new GridBagConstraints();
		
		topPanel.setLayout(gbl2);
		gbc2.gridx = 0;
		gbc2.gridy = 0;
		gbc2.insets = new Insets(0, 10, 0, 0); 
		gbc2.fill = GridBagConstraints.NONE;
		// The title cell and the icon cell both keep weightx 1.0, so they share the spare width
		// while the WEST and EAST anchors hold the title at the left and the icon at the right.
		gbc2.weightx = 1.0;
		gbc2.anchor = GridBagConstraints.WEST;
		gbl2.setConstraints(titleLbl, gbc2);
		topPanel.add(titleLbl);
		
		gbc2.insets = new Insets(6, 6, 6, 6); 
		gbc2.anchor = GridBagConstraints.EAST;
		gbc2.gridx++;
		// The wizard supplies the same icon component on every render, and adding it here removes
		// it from whatever container held it before.
		gbl2.setConstraints(wizard.getIcon(), gbc2);
		topPanel.add(wizard.getIcon());	
		
		//ligne de separation gris clair
		
		Separator sep1 = new Separator(Separator.HORIZONTAL);
		sep1.setBackground(buttonBackground);
		// fill is still HORIZONTAL from the title band, so the separator in row 1 stretches across
		// the page.
		gbc.weighty = 0;
		gbl.setConstraints(sep1, gbc);
		add(sep1);
		gbc.gridy++;

		gbc.weightx = 0.0;
		gbc.weighty = 0.0;

		// These local insets hide the static titleInsets: names sit 4 pixels down and 15 in,
		// questions and editors sit 25 in, and editors leave 10 pixels below them.
		Insets titleInsets = new Insets(4, 15, 0, 0);
		Insets questionInsets = new Insets(0, 25, 0, 0);
		Insets editorInsets = new Insets(0, 25, 10, 0);

		WizardEntry[] entriesList = page.getEntries();

		// Each entry takes three rows in a row, so entry j fills rows 2+3j to 4+3j; with two
		// entries the filler lands in row 8.
		for (int j = 0; j < entriesList.length; j++) {
			gbc.fill = GridBagConstraints.NONE;

			gbc.insets = titleInsets;
			Label lblName = new Label(entriesList[j].getName());
			lblName.setFont(pageEntryNameFont);
			gbl.setConstraints(lblName, gbc);
			add(lblName);
			gbc.gridy++;
			
			gbc.insets = questionInsets;
			Label lbl = new Label(entriesList[j].getQuestion());
			lbl.setFont(pageTextFont);
			gbl.setConstraints(lbl, gbc);
			add(lbl);
			gbc.gridy++;

			gbc.insets = editorInsets;
			// getEditor is called on every render; WizardStringEntry, for one, builds a new
			// TextField each time.
			Component editor = entriesList[j].getEditor();
			gbl.setConstraints(editor, gbc);
			add(editor);
			gbc.gridy++;

		}
		// The empty label is the only cell with weighty 1.0, so it takes all spare height and
		// keeps the entries packed at the top.
		Label empty = new Label();
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbl.setConstraints(empty, gbc);
		add(empty);
		gbc.gridy++;
	}

	private void renderTextPage(WizardTextPage page) {
		setBackground(pageBackground);
		setForeground(pageForeground);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		setLayout(gbl);

		// The column sits in column 0, spans every row and stretches vertically, and its preferred
		// width of 150 sets its width. FlowLayout RIGHT with 20-pixel gaps puts the icon at its
		// top right.
		ScaleColorPanel leftPanel = new ScaleColorPanel();
		leftPanel.setPreferredSize(new Dimension(150, 250));
		leftPanel.setLayout( new java.awt.FlowLayout( java.awt.FlowLayout.RIGHT,20,20 ) );
		leftPanel.add(wizard.getIcon());

		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = leftPanelInsets;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbl.setConstraints(leftPanel, gbc);
		add(leftPanel);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		Label titleLbl = new Label(page.getTitle());
		titleLbl.setForeground(pageForeground);
		titleLbl.setFont(pageTitleFont);
		gbc.insets = titleInsets;

		gbl.setConstraints(titleLbl, gbc);
		add(titleLbl);
		gbc.gridy++;

		gbc.insets = textInsets;
		// StringTokenizer treats a run of newlines as one separator, so "Intro\n\nDetails" gives
		// two labels and blank lines drop out.
		StringTokenizer text = new StringTokenizer(page.getText(), "\n");
		while (text.hasMoreTokens()) {
			Label lbl = new Label(text.nextToken());
			lbl.setForeground(pageForeground);
			lbl.setFont(pageTextFont);
			gbl.setConstraints(lbl, gbc);
			add(lbl);
			gbc.gridy++;
		}

		// The summary walks from the wizard's first page through getNextPage and stops at this
		// page or at null. It lists each summarizable entry of interior pages as a name in column
		// 1 and a value in column 2, and the value column's weightx of 1.0 gives it the spare
		// width.
		if (page instanceof WizardCompletionPage) {
			gbc.gridwidth = 1;
			WizardPage curPage = wizard.getFirstPage();
			while (curPage != null && curPage != page) {
				if (curPage instanceof WizardInteriorPage) {
					WizardEntry[] entriesList = ((WizardInteriorPage) curPage).getEntries();
					for (int j = 0; j < entriesList.length; j++) {
						if (entriesList[j].isSummarizable()) {
							Label varname = new Label(entriesList[j].getName() + ": ");
							Label val = new Label(entriesList[j].getDisplayableValue());
							gbc.gridx = 1;
							gbc.weightx = 0.0;
							gbl.setConstraints(varname, gbc);
							add(varname);
							gbc.weightx = 1.0;
							gbc.gridx = 2;
							gbl.setConstraints(val, gbc);
							add(val);
							gbc.gridy++;
						}
					}
				}
				curPage = curPage.getNextPage();
			}

		}
		// This filler takes all spare height, which pushes the note below it to the bottom.
		Label empty = new Label();
		gbc.insets = nullInsets;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbl.setConstraints(empty, gbc);
		add(empty);
		gbc.gridy++;

		if (page.getBackPageNote() != null) {
			Label lbl = new Label(page.getBackPageNote());
			lbl.setForeground(pageForeground);
			lbl.setFont(backpageNoteFont);
			gbc.weighty = 0.0;
			gbc.gridx = 1;
			gbc.gridwidth = 2;
			// gridx and gridwidth are reset because the summary loop may have left them at 2 and
			// 1, and SOUTHEAST places the note at the bottom right of columns 1 and 2.
			gbc.anchor = GridBagConstraints.SOUTHEAST;
			gbc.fill = GridBagConstraints.NONE;
			gbl.setConstraints(lbl, gbc);
			add(lbl);
			gbc.gridy++;
		}
	}
}
