/*
 * Wizard step that chooses and checks the installation directory. On first use, getPage picks a
 * base directory: the first semicolon-separated candidate that passes Installer.isValidTemp once
 * environment variables are replaced, or else the user's home. It then builds one of three pages:
 * an editable directory entry, a read-only one, or an abort page. The page, the entry and the
 * chosen path are static fields shared by all listeners. On a page change where choice is allowed,
 * the typed directory is checked, then created or confirmed for overwrite. The wizard then goes to
 * the shortcut question on Windows, or straight to the summary elsewhere.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.util.Services;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedEvent;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedListener;
import com.lanvebex.portallauncher.webstarter.wizard.WizardAbortPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardDirectoryEntry;
import com.lanvebex.portallauncher.webstarter.wizard.WizardInteriorPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardPage;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.File;
import java.util.StringTokenizer;

class GetInstallInfoStep implements PageChangedListener
{
    private static WizardPage            page;
    private static WizardDirectoryEntry  installDirEntry;
    /**
     * Holds the default path until a listener replaces it with the user's entry, and is the value
     * handed to the next step.
     */
    private static String                installDirPath  = null;
    private Installer                    inst;

    public GetInstallInfoStep(Installer inst)
    {
        this.inst = inst;
    }

    public static WizardPage getPage(Installer inst)
    {
        if (page == null)
        {
            boolean found;
            String curDir;
            String validSupposedInstallDir = null;

            found = false;
            if (PortalInstallHelper.supposedInstallDirs != null)
            {
                // For example, a list "A;B" where A fails isValidTemp and B passes gives B; the
                // loop stops at the first valid candidate.
                StringTokenizer supposeds = new StringTokenizer(PortalInstallHelper.supposedInstallDirs, ";");
                while ((! found) && supposeds.hasMoreTokens())
                {
                    curDir = supposeds.nextToken();
                    curDir = InfoGatherer.getInstance().replaceEnvVar(curDir);
                    if (Installer.isValidTemp(curDir))
                    {
                        validSupposedInstallDir = curDir;
                        found = true;
                    }
                }
            }

            // This is reached when the list is null or every candidate failed. The home directory
            // is checked with isValidTemp only in the fixed-directory branch below.
            if (validSupposedInstallDir == null)
            {
                // Fall back to user's home
                validSupposedInstallDir = SecurityCalls.getInstance().getSystemProperty("user.home");
            }

            // When choice is allowed, a separator is added only if the base lacks one; a home of
            // /home/u gives /home/u/ followed by the localized install_dir_name. The base is not
            // validated on this branch.
            if (PortalInstallHelper.allowChooseInstallDir)
            {
                // Take a default install dir name, but let user choose dir
                installDirPath = validSupposedInstallDir
                        + (validSupposedInstallDir.endsWith(File.separator) ? "" : File.separator)
                        + Language.getInstance().getMessage("install_dir_name");
                WizardInteriorPage w1 = new WizardInteriorPage(Language.getInstance().getMessage("3dcWiz.askinstalldir.title"));
                installDirEntry = new WizardDirectoryEntry(null, Language.getInstance()
                        .getMessage("3dcWiz.askinstalldir.entry.title"), Language.getInstance().getMessage(
                        "3dcWiz.askinstalldir.entry.question"), installDirPath);
                installDirEntry.setSummarizable(true);
                w1.addEntry(installDirEntry);
                page = w1;
            }
            else if (Installer.isValidTemp(validSupposedInstallDir))
            {
                // Install dir is fixed: shown but not editable
                installDirPath = validSupposedInstallDir + File.separator + Language.getInstance().getMessage("install_dir_name");
                WizardInteriorPage w1 = new WizardInteriorPage(Language.getInstance().getMessage("3dcWiz.askinstalldir.title"));
                installDirEntry = new WizardDirectoryEntry(null, Language.getInstance()
                        .getMessage("3dcWiz.askinstalldir.entry.title"), Language.getInstance().getMessage(
                        "3dcWiz.askinstalldir.entry.question"), installDirPath);
                // The entry is read-only, and pageChanged skips validation in this mode, so the
                // path goes on as built here, with its separator always added.
                installDirEntry.setEditable(false);
                w1.addEntry(installDirEntry);
                page = w1;
            }
            else
            {
                // No install dir to offer: the wizard ends on this page
                WizardAbortPage w1 = new WizardAbortPage(Language.getInstance().getMessage("3dcWiz.askinstalldir.title"));
                // installDirEntry is not assigned here, so it stays null, and the check below
                // leaves this page without a listener.
                w1.setText(Language.getInstance().getMessage("install_dir_not_found"));
                page = w1;
            }
        }

        // The abort page has no entry to check and no next page: Next ends the wizard.
        if (installDirEntry != null)
            page.setPageChangedListener(new GetInstallInfoStep(inst));

        return page;
    }

    public void pageChanged(PageChangedEvent e)
    {
        if (PortalInstallHelper.allowChooseInstallDir)
        {
            // Validate install dir
            installDirPath = installDirEntry.getValue();
            // The user's text goes into the shared static path, so the value chosen here is what
            // later steps see.
            File installDir = SecurityCalls.getInstance().newFile(installDirPath);
            // A null File is refused with the invalid_dir message, and the method returns before
            // any next page is set.
            if (installDir == null)
            {
                e.refuse(Language.getInstance().getMessage("invalid_dir"));
                return;
            }

            if (! installDir.exists())
            {
                // A missing directory needs the user's confirmation and a successful mkdirs.
                // Declining refuses with no message; a failed creation refuses with
                // dir_not_created.
                if (! Services.askConfirmation(Services.INFO_MESSAGE, Language.getInstance().getMessage("confirm_dir_creation")))
                {
                    e.refuse( null);
                    return;
                }
                if (! installDir.mkdirs())
                {
                    e.refuse( Language.getInstance().getMessage("dir_not_created"));
                    return;
                }
            }
            else
            {
                // See if not empty
                String[] filesAndDirs = installDir.list();
                // A null list, as File.list returns for a path that is not a readable directory,
                // is treated like an empty one and passes without a prompt.
                if ((filesAndDirs != null) && (filesAndDirs.length > 0))
                {
                    if (! Services.askConfirmation(Services.INFO_MESSAGE, Language.getInstance().getMessage("confirm_dir_overwrite")))
                    {
                        e.refuse( null);
                        return;
                    }
                }
            }
        }

        // Only Windows gets the shortcut question; other systems go straight to the summary with no
        // shortcut.
        if (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS)
            page.setNextPage(AskMakeShortcutStep.getPage(inst, installDirPath));
        else
            page.setNextPage(SummaryStep.getPage(inst, installDirPath, false));

        // The event is accepted on every path that reaches here, including the fixed-directory
        // case where no check was done.
        e.accept();
    }
}
