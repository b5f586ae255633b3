/*
 * Last wizard step, which asks whether to launch the installed program now. The page, with its
 * Next button relabelled as finish, and its yes/no entry defaulting to yes are created once and
 * shared. Each getPage call binds a new listener to the given install. On Next with yes, the
 * install's start file is run as a command.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.util.Services;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedEvent;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedListener;
import com.lanvebex.portallauncher.webstarter.wizard.Wizard;
import com.lanvebex.portallauncher.webstarter.wizard.WizardBooleanEntry;
import com.lanvebex.portallauncher.webstarter.wizard.WizardInteriorPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardPage;

class AskStartStep implements PageChangedListener
{
    private static WizardPage         page;
    private static WizardBooleanEntry startEntry;
    private Installer                 inst;
    private PortalInstall             install;

    public AskStartStep(Installer inst, PortalInstall install)
    {
        this.inst = inst;
        this.install = install;
    }

    public static WizardPage getPage(Installer inst, PortalInstall install)
    {
        if (page == null)
        {
            WizardInteriorPage wc = new WizardInteriorPage(Language.getInstance().getMessage("3dcWiz.askstart.title"));
            startEntry = new WizardBooleanEntry(null, Language.getInstance().getMessage("3dcWiz.askstart.entry.title"), Language
                            .getInstance().getMessage("3dcWiz.askstart.entry.question"), true);
            wc.addEntry(startEntry);
            // This step never sets a next page, so the relabelled button ends the sequence from
            // the user's point of view.
            wc.setNextButtonLabel(Wizard.STD_FINISH_LBL);

            page = wc;
        }
        page.setPageChangedListener(new AskStartStep(inst, install));
        return page;
    }

    public void pageChanged(PageChangedEvent e)
    {
        if (e.getType() == PageChangedEvent.NEXT)
        {
            if (startEntry.getValue())
            {
                String[] cmdStartPortal = { install.startFile.getPath() };
                // The command array holds only the start file path. A false return leads only to a
                // trace message; the event is still accepted below, so the wizard finishes either
                // way.
                if (!Services.executeCommand(cmdStartPortal, false, true))
                    Services.trace("Couldn't start ENOVIA Portal Portal");
            }
        }
        e.accept();
    }
}
