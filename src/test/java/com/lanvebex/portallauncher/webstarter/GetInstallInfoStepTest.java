/*
 * Drives the install-directory wizard page built by GetInstallInfoStep by dispatching ActionEvents
 * to its AWT buttons, while a helper thread waits for confirmation dialogs and answers them. The
 * page is kept in static fields, which resetPage clears by reflection so that getPage builds a new
 * one. Texts are matched against the keys themselves, such as basic.Yes or 3dcWiz.summary.title,
 * which is what the test expects the components to show.
 */
package com.lanvebex.portallauncher.webstarter;

import static org.junit.Assert.*;

import com.lanvebex.portallauncher.webstarter.wizard.Wizard;
import com.lanvebex.portallauncher.webstarter.wizard.WizardDirectoryEntry;
import com.lanvebex.portallauncher.webstarter.wizard.WizardInteriorPage;
import com.lanvebex.portallauncher.webstarter.wizard.WizardPage;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.Test;

/**
 * Job 5: the install directory page refuses what the code checks, asking before it creates or
 * overwrites.
 */
public class GetInstallInfoStepTest {

    /** Waits for a popup showing one of these texts, presses its button (null: none) and gives it back. */
    static Dialog popup(String[] texts, String button) throws Exception {
        // Polls every 100 ms for at most 50 rounds, about five seconds, and returns null if no
        // showing dialog contains the first or last of the texts. Only those two texts are
        // checked.
        for (int i = 0; i < 50; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && (find(w, texts[0]) != null || find(w, texts[texts.length - 1]) != null)) {
                    // When a button label is given, that button is pressed by dispatching an
                    // ActionEvent to it directly.
                    if (button != null) {
                        Button b = (Button) find(w, button);
                        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, button));
                    }
                    return (Dialog) w;
                }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Depth-first search for a Label whose text, or a Button whose label, equals text. A container
     * that holds a match is searched a second time to return the hit, and null means no match
     * anywhere below c.
     */
    static Component find(Container c, String text) {
        for (Component child : c.getComponents()) {
            // && binds tighter than ||, so the Label test and the Button test are alternatives.
            if (child instanceof Label && ((Label) child).getText().equals(text)
                || child instanceof Button && ((Button) child).getLabel().equals(text))
                return child;
            if (child instanceof Container && find((Container) child, text) != null)
                return find((Container) child, text);
        }
        return null;
    }

    /** Next on the directory page, answering the popup that comes with this button. */
    static void next(Wizard wizard, String answer) throws Exception {
        // The answering thread is started before Next is pressed, so a dialog opened by Next can
        // be answered even if the dispatch call waits on it. join returns once the dialog has been
        // answered or the poll has given up. Any exception in the thread is swallowed.
        Thread answering = new Thread(() -> {
            try {
                popup(new String[] { "confirm_dir_creation", "confirm_dir_overwrite" }, answer);
            } catch (Exception e) {
            }
        });
        answering.start();
        Button next = (Button) find(wizard, Wizard.STD_NEXT_LBL);
        next.dispatchEvent(new ActionEvent(next, ActionEvent.ACTION_PERFORMED, ""));
        answering.join();
    }

    static void resetPage() throws Exception {
        // Clears the static page and installDirEntry fields so that the next getPage call builds
        // its page from the current settings.
        for (String name : new String[] { "page", "installDirEntry" }) {
            java.lang.reflect.Field f = GetInstallInfoStep.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void withNoDirectoryToOfferTheWizardEndsOnTheMessage() throws Exception {
        String home = System.getProperty("user.home");
        resetPage();
        // With directory choice disabled and user.home pointing at a path that does not exist,
        // getPage returns a text page carrying install_dir_not_found.
        PortalInstallHelper.allowChooseInstallDir = false;
        System.setProperty("user.home", "/proc/no/such/dir");
        try {
            WizardPage page = GetInstallInfoStep.getPage(new Installer("file:/nowhere", false, new Properties(), null, null));
            assertEquals("install_dir_not_found", ((com.lanvebex.portallauncher.webstarter.wizard.WizardTextPage) page).getText());
            Wizard wizard = new Wizard("Install", new Panel());
            wizard.setFirstPage(page);
            final java.util.List<Integer> exits = new java.util.ArrayList<Integer>();
            // run takes an exit listener. Pressing Next on that text page ends the wizard exactly
            // once, with FINISH.
            wizard.run(e -> exits.add(e.getType()));
            Button next = (Button) find(wizard, Wizard.STD_NEXT_LBL);
            next.dispatchEvent(new ActionEvent(next, ActionEvent.ACTION_PERFORMED, ""));
            assertEquals(java.util.List.of(com.lanvebex.portallauncher.webstarter.wizard.WizardExitEvent.FINISH), exits);
        } finally {
            // user.home and the static page are restored even when an assert fails, because the
            // other test reads both.
            System.setProperty("user.home", home);
            resetPage();
        }
    }

    @Test
    public void directoryIsCreatedOrOverwrittenOnlyWhenConfirmed() throws Exception {
        PortalInstallHelper.allowChooseInstallDir = true;
        WizardPage page = GetInstallInfoStep.getPage(new Installer("file:/nowhere", false, new Properties(), null, null));
        WizardDirectoryEntry entry = (WizardDirectoryEntry) ((WizardInteriorPage) page).getEntries()[0];
        // The default entry is the user's home folder plus install_dir_name.
        assertEquals(System.getProperty("user.home") + File.separator + "install_dir_name", entry.getValue());
        Wizard wizard = new Wizard("Install", new Panel());
        wizard.setFirstPage(page);
        wizard.run(e -> {});
        // A new temporary folder gives paths the test can create and fill.
        File base = Files.createTempDirectory("installdir").toFile();

        // a directory that cannot be created: refused with a message
        entry.setValue("/proc/no/such/dir");
        // On Linux no folder can be made under /proc, so even after Yes the dir_not_created
        // message appears and the page stays on the directory title.
        next(wizard, "basic.Yes");
        Dialog message = popup(new String[] { "dir_not_created" }, null);
        assertNotNull(message);
        message.dispose();
        assertNotNull(find(wizard, "3dcWiz.askinstalldir.title"));

        // a missing directory: declining keeps the page, accepting creates it and goes on
        File missing = new File(base, "new");
        entry.setValue(missing.getPath());
        // No leaves nothing on disk and keeps the page. Yes then creates the folder and moves to
        // the summary page, which shows the chosen path.
        next(wizard, "basic.No");
        assertFalse(missing.exists());
        assertNotNull(find(wizard, "3dcWiz.askinstalldir.title"));
        next(wizard, "basic.Yes");
        assertTrue(missing.isDirectory());
        assertNotNull(find(wizard, "3dcWiz.summary.title"));
        assertNotNull(find(wizard, missing.getPath()));

        // a directory that is not empty: overwritten only when confirmed
        Button back = (Button) find(wizard, Wizard.STD_BACK_LBL);
        // Back returns to the directory page with the same entry. The file placed inside makes the
        // folder non-empty, so Next now asks about overwriting instead of creating.
        back.dispatchEvent(new ActionEvent(back, ActionEvent.ACTION_PERFORMED, ""));
        new File(missing, "file").createNewFile();
        next(wizard, "basic.No");
        assertNotNull(find(wizard, "3dcWiz.askinstalldir.title"));
        next(wizard, "basic.Yes");
        assertNotNull(find(wizard, "3dcWiz.summary.title"));
    }
}
