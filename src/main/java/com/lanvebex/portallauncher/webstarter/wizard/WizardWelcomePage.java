/*
 * Adds to WizardTextPage only its own type and a title-only constructor.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

public class WizardWelcomePage extends WizardTextPage
{
	public WizardWelcomePage(String title) {
		super(title);
	}
}
