/*
 * Wizard step that runs the installation when its page-changed event fires. The wait page is built
 * once and reused, and getPage binds a new listener holding the installer, the chosen directory
 * and the shortcut choice. The listener resolves the JVM and calls the installer. It then
 * registers the result with InfoGatherer, including the shortcut flag and the install's start file
 * and icon, and points the wizard at AskStartStep.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedEvent;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedListener;
import com.lanvebex.portallauncher.webstarter.wizard.WizardPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardWaitPage;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.File;

class DoInstallStep implements PageChangedListener
{
    private static WizardPage page;
    private String            installDirPath;
    private boolean           makeShortcut;
    private Installer         inst;

    public DoInstallStep(Installer inst, String installDirPath, boolean makeShortcut)
    {
        this.inst = inst;
        this.installDirPath = installDirPath;
        this.makeShortcut = makeShortcut;
    }

    public static WizardPage getPage(Installer inst, String installDirPath, boolean makeShortcut)
    {
        if (page == null)
        {
            WizardWaitPage wwp = new WizardWaitPage(Language.getInstance().getMessage("3dcWiz.doinstall.title"));
            wwp.setText(Language.getInstance().getMessage("3dcWiz.doinstall.text"));
            page = wwp;
        }
        page.setPageChangedListener(new DoInstallStep(inst, installDirPath, makeShortcut));
        return page;
    }

    public void pageChanged(PageChangedEvent e)
    {
        File installDir = SecurityCalls.getInstance().newFile(installDirPath);

        JVMInstall jvm = InfoGatherer.getInstance().getJVMInstall();
        // If no JVM or no install result is obtained, the handler returns without accepting or
        // refusing the event and without setting a next page.
        if (jvm == null)
            return;

        PortalInstall install = inst.doInstall(installDir, jvm, inst.versionID);
        if (install == null)
            return;

        // Only the first shortcut flag follows the user's choice; the program-shortcut flag passed
        // below is fixed at false.
        boolean makeProgramShortcut = false;
        String shortcutName = Language.getInstance().getMessage("shortcut_name");
        InfoGatherer.getInstance().registerOfficialInstall(inst.versionID, installDir.getPath(), makeShortcut, makeProgramShortcut,
                shortcutName, install.startFile.getPath(), install.iconPath);
        page.setNextPage(AskStartStep.getPage(inst, install), false); // Caution: page caching
        e.accept();
    }
}
