/*
 * Opening wait step that creates the Installer and decides where the wizard goes next. Its page is
 * built once and shared, and getPage binds a listener carrying the codebase, portal parameters and
 * JVM settings. When the page changes, the listener asks InfoGatherer for a previous install of
 * the installer's version and expands variables in the supposed install directories. It routes to
 * AskReinstallStep if a previous install with the same version is found, and otherwise to
 * GetInstallInfoStep.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedEvent;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedListener;
import com.lanvebex.portallauncher.webstarter.wizard.WizardPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardWaitPage;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.File;
import java.util.Properties;

class FindPreviousInstallStep implements PageChangedListener
{
    private static WizardPage page;
    String                    codebase;
    Properties                portalParams;
    String                    allowedJVMsList;
    String                    supposedJVM;

    public FindPreviousInstallStep(String codebase, Properties portalParams, String allowedJVMsList, String supposedJVM)
    {
        this.codebase = codebase;
        this.portalParams = portalParams;
        this.allowedJVMsList = allowedJVMsList;
        this.supposedJVM = supposedJVM;
    }

    public static WizardPage getPage(String codebase, Properties portalParams, String allowedJVMsList, String supposedJVM)
    {
        if (page == null)
        {
            WizardWaitPage wwp = new WizardWaitPage(Language.getInstance().getMessage("3dcWiz.welcomepage.title"));
            wwp.setText(Language.getInstance().getMessage("3dcWiz.welcomepage.text"));
            page = wwp;
        }
        page.setPageChangedListener(new FindPreviousInstallStep(codebase, portalParams, allowedJVMsList, supposedJVM));
        return page;
    }

    public void pageChanged(PageChangedEvent e)
    {
        // The Installer is built here rather than in getPage, so each page change creates its own
        // Installer from the stored settings.
        Installer inst = new Installer(codebase, false, portalParams, allowedJVMsList, supposedJVM);

        // First, get info about previous install
        InfoGatherer.getInstance().findPreviousInstall(inst.versionID);

        // Replace environment vars, if any, in PortalInstallHelper.supposedInstallDirs
        InfoGatherer.getInstance().parseForVars(PortalInstallHelper.supposedInstallDirs);

        // Now see if there already is an install at same version, and ask what to do
        String prevInstallDirPath = InfoGatherer.getInstance().getPreviousInstallParam("install");
        // A null path means no previous install was reported, so the version check is skipped and
        // the normal install path is taken.
        if (prevInstallDirPath != null)
        {
            File prevInstallDir = SecurityCalls.getInstance().newFile(prevInstallDirPath);
            PortalInstall prevInstall = PortalInstall.getPreviousInstall(prevInstallDir);
            // All three tests are needed, because the directory may hold no readable install, an
            // install without a version, or another version. Any of these falls through to a fresh
            // install; for example, a previous version that differs from versionID goes to
            // GetInstallInfoStep.
            if ((prevInstall != null) && (prevInstall.version != null) && (prevInstall.version.equals(inst.versionID)))
            {
                page.setNextPage(AskReinstallStep.getPage(inst, prevInstall)); // Caution: page caching
                e.accept();
                return; // stop there
            }
        }

        // Else, really proceeed with install
        page.setNextPage(GetInstallInfoStep.getPage(inst)); // Caution: page caching
        e.accept();
    }
}
