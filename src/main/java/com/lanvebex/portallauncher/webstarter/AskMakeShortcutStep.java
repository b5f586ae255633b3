/*
 * Wizard step that asks whether to create a shortcut and then points the wizard at the summary
 * page. The page and its boolean entry are built once and kept in static fields. Every call to
 * getPage returns that same page but attaches a fresh listener holding the latest installer and
 * install path. When the page changes, the entry's value is passed on to SummaryStep.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedEvent;
import com.lanvebex.portallauncher.webstarter.wizard.PageChangedListener;
import com.lanvebex.portallauncher.webstarter.wizard.WizardBooleanEntry;
import com.lanvebex.portallauncher.webstarter.wizard.WizardInteriorPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardPage;

class AskMakeShortcutStep implements PageChangedListener
{
    private static WizardPage         page;
    private Installer                 inst;
    String                            installDirPath      = null;
    private static WizardBooleanEntry shortcutEntry;

    public AskMakeShortcutStep(Installer inst, String installDirPath)
    {
        this.inst = inst;
        this.installDirPath = installDirPath;

    }

    /**
     * Only the first call builds the page, so the entry and its default of true are created just
     * once and shared by all later listeners.
     */
    public static WizardPage getPage(Installer inst, String installDirPath)
    {
        if (page == null)
        {
            WizardInteriorPage wp = new WizardInteriorPage(Language.getInstance().getMessage("3dcWiz.askshortcut.title"));
            shortcutEntry = new WizardBooleanEntry(null, Language.getInstance().getMessage("3dcWiz.askshortcut.entry.title"),
                            Language.getInstance().getMessage("3dcWiz.askshortcut.entry.question"), true);
            shortcutEntry.setSummarizable(true);
            wp.addEntry(shortcutEntry);
            page = wp;
        }
        page.setPageChangedListener(new AskMakeShortcutStep(inst, installDirPath));
        return page;

    }

    public void pageChanged(PageChangedEvent e)
    {
        // This reacts the same way to any event type, reading the checkbox at the moment of the
        // change.
        page.setNextPage(SummaryStep.getPage(inst, installDirPath, shortcutEntry.getValue()));
        e.accept();
    }
}
