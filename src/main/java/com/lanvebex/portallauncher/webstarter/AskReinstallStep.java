/*
 * Wizard step shown when an install of the same version already exists, asking whether to
 * reinstall. The page is cached in a static field, and each getPage call attaches a new listener
 * bound to the current installer and previous install. On Next, a yes leads to the
 * install-directory step. A no keeps the previous install, updates its parameters, and goes to the
 * start question.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedEvent;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedListener;
import com.lanvebex.portallauncher.webstarter.wizard.WizardBooleanEntry;
import com.lanvebex.portallauncher.webstarter.wizard.WizardInteriorPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardPage;

public class AskReinstallStep implements PageChangedListener
{
    private static WizardPage         page;
    private Installer                 inst;
    private PortalInstall             prevInstall;
    private static WizardBooleanEntry reinstallEntry;

    public AskReinstallStep(Installer inst, PortalInstall prevInstall)
    {
        this.inst = inst;
        this.prevInstall = prevInstall;
    }

    public static WizardPage getPage(Installer inst, PortalInstall prevInstall)
    {
        if (page == null)
        {
            WizardInteriorPage wp = new WizardInteriorPage(Language.getInstance().getMessage("3dcWiz.askreinstall.title"));
            // The title embeds the previous install directory only when the page is first built,
            // so later calls with another install still show the first path.
            reinstallEntry = new WizardBooleanEntry(null, Language.getInstance().getMessageParam(
                            "3dcWiz.askreinstall.entry.title", prevInstall.installDir.getPath()), Language.getInstance().getMessage(
                            "3dcWiz.askreinstall.entry.question"), false);
            wp.addEntry(reinstallEntry);
            page = wp;
        }
        page.setPageChangedListener(new AskReinstallStep(inst, prevInstall));
        return page;
    }

    public void pageChanged(PageChangedEvent e)
    {
        // Only NEXT events choose a next page; other types are accepted without changing it.
        if (e.getType() == PageChangedEvent.NEXT)
        {
            if (reinstallEntry.getValue())
            {
                page.setNextPage(GetInstallInfoStep.getPage(inst)); // Caution: page caching
            }
            else
            {
                // The existing install is kept, so only its parameters are refreshed from the
                // installer's portal parameters before offering to start it.
                prevInstall.updateInstallParams(inst.portalParams);
                page.setNextPage(AskStartStep.getPage(inst, prevInstall), false);
            }
        }

        e.accept();
    }
}
