/*
 * Supplies the wizard's summary page, which is built once and cached in a static field, and
 * relinks it on every call to an install page built from that call's arguments.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.wizard.Wizard;
import com.lanvebex.portallauncher.webstarter.wizard.WizardCompletionPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardPage;

class SummaryStep
{

    public static WizardPage page = null;

    public static WizardPage getPage( Installer inst, String installDirPath, boolean makeShortcut )
    {
        if ( page == null )
        {
            WizardCompletionPage wc = new WizardCompletionPage( Language.getInstance().getMessage( "3dcWiz.summary.title" ) );
            wc.setText( Language.getInstance().getMessage( "3dcWiz.summary.text" ) );
            wc.setBackPageNote( Language.getInstance().getMessage( "3dcWiz.summary.note" ) );
            wc.setNextButtonLabel( Wizard.STD_PROCEED_LBL );
            page = wc;
        }

        // Runs even when the page is cached, so repeated calls always point it at an install page
        // made from the latest installer, directory and shortcut choice.
        page.setNextPage( DoInstallStep.getPage( inst, installDirPath, makeShortcut ) );

        return page;
    }
}
