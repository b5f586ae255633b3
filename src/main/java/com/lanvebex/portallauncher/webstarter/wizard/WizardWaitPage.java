/*
 * Adds to WizardTextPage only its own type and a title-only constructor.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

public class WizardWaitPage extends WizardTextPage
{
	public WizardWaitPage(String title) {
		super(title);
	}
}
