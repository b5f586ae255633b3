/*
 * Drives the AWT wizard without a window. Buttons are clicked by dispatching action events
 * straight to them, and the wizard's current page and shown labels are read back. The first test
 * chains a welcome, a wait, an interior and a completion page, with listeners that log each page
 * change and refuse once. It then follows next, back, finish and cancel. The second checks how the
 * string, boolean and directory entries report stored and typed values and how they lock their
 * editors.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import static com.lanvebex.catweb.dsarstartup.Codebase.labels;
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * Job 5: the wizard's page chain, its entries and the summary of the completion page.
 */
public class WizardTest {

    static void click(Button button) {
        // dispatchEvent delivers the event on the calling thread, so the button's listeners have
        // already run when click returns.
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    @Test
    public void pagesFollowTheirListenersAndWaitPagesMoveOnByThemselves() throws Exception {
        final List<String> events = new ArrayList<String>();
        WizardWelcomePage welcome = new WizardWelcomePage("Welcome");
        welcome.setText("line one\nline two");
        welcome.setBackPageNote("note");
        WizardWaitPage wait = new WizardWaitPage("Checking");
        // Logs the page with the event type. NEXT shows as 1 in the log checked below, and a
        // change backwards as 0.
        wait.setPageChangedListener(e -> { events.add("wait " + e.getType()); e.accept(); });
        WizardInteriorPage dir = new WizardInteriorPage("Directory");
        WizardStringEntry name = new WizardStringEntry(null, "Name", "Which name?", "first");
        name.setSummarizable(true);
        WizardBooleanEntry hidden = new WizardBooleanEntry(null, "Hidden", "Not summed up?", true);
        dir.addEntry(name);
        dir.addEntry(hidden);
        // A single refusal: the first NEXT on the directory page is refused, and each later one is
        // accepted.
        final int[] refusals = { 1 };
        dir.setPageChangedListener(e -> {
            events.add("dir " + e.getType());
            if (e.getType() == PageChangedEvent.NEXT && refusals[0]-- > 0)
                e.refuse(null);
            else
                e.accept();
        });
        WizardCompletionPage summary = new WizardCompletionPage("Summary");
        welcome.setNextPage(wait);
        wait.setNextPage(dir);
        dir.setNextPage(summary);

        Wizard wizard = new Wizard("Install", new Panel());
        wizard.setFirstPage(welcome);
        final List<Integer> exits = new ArrayList<Integer>();
        // The exit listener collects the type of each WizardExitEvent.
        wizard.run(e -> exits.add(e.getType()));
        assertSame(welcome, wizard.curPage);
        assertFalse(wizard.backBut.isEnabled());
        // The welcome page shows its title, one label per line of its text, an empty label, the
        // back page note, and the wizard title with a leading space.
        assertEquals(List.of("Welcome", "line one", "line two", "", "note", " Install"), labels(wizard));

        // Next from the welcome page enters the wait page. Its listener accepts, and the wizard
        // moves on by itself to the directory page.
        click(wizard.nextBut);
        assertSame(dir, wizard.curPage);
        assertTrue(labels(wizard).containsAll(List.of("Directory", "Name", "Which name?", "Hidden")));
        ((TextField) name.getEditor()).setText("second");
        // This next is refused, so the page stays.
        click(wizard.nextBut);
        assertSame(dir, wizard.curPage);
        click(wizard.nextBut);
        assertSame(summary, wizard.curPage);
        List<String> shown = labels(wizard);
        // The summary shows "first": typing into the field does not change the entry's displayable
        // value, as the entry test below shows. Hidden is not summarizable and so is left out.
        assertTrue(shown.containsAll(List.of("Name: ", "first")));
        assertFalse(shown.contains("Hidden: "));

        // Back from the summary logs no event, since the completion page has no listener.
        click(wizard.backBut);
        assertSame(dir, wizard.curPage);
        // back from the page after the wait page passes the wait page again
        click(wizard.backBut);
        assertSame(welcome, wizard.curPage);
        // wait 1 comes first, then dir 1 twice, for the refused and the accepted next. Going back
        // logs dir 0 and then wait 0.
        assertEquals(List.of("wait 1", "dir 1", "dir 1", "dir 0", "wait 0"), events);

        // next on the last page finishes, cancel leaves
        wizard.renderPage(summary, Wizard.NEXT);
        click(wizard.nextBut);
        click(wizard.cancelBut);
        assertEquals(List.of(WizardExitEvent.FINISH, WizardExitEvent.CANCEL), exits);
        // After cancel the wizard panel holds no components.
        assertEquals(0, wizard.getComponentCount());
    }

    @Test
    public void entriesGiveTheirValuesAndEditors() {
        WizardStringEntry text = new WizardStringEntry(null, "n", "q", "stored");
        assertEquals("stored", text.getValue());
        TextField field = (TextField) text.getEditor();
        field.setText("typed");
        assertEquals("typed", text.getValue());
        // The displayable value keeps the stored text until an action event on the field takes the
        // typed text.
        assertEquals("stored", text.getDisplayableValue());
        text.actionPerformed(new ActionEvent(field, 0, ""));
        assertEquals("typed", text.getDisplayableValue());
        text.setEditable(false);
        assertFalse(((TextField) text.getEditor()).isEditable());

        // Without a default the boolean entry is No, with the No box selected.
        WizardBooleanEntry yesNo = new WizardBooleanEntry(null, "n", "q");
        assertEquals("No", yesNo.getDisplayableValue());
        Container boxes = (Container) yesNo.getEditor();
        Checkbox yes = (Checkbox) boxes.getComponent(0), no = (Checkbox) boxes.getComponent(1);
        assertTrue(no.getState());
        // An item event selecting the Yes box, component 0, sets the value to Yes.
        yesNo.itemStateChanged(new ItemEvent(yes, ItemEvent.ITEM_STATE_CHANGED, yes, ItemEvent.SELECTED));
        assertEquals("Yes", yesNo.getDisplayableValue());
        yesNo.setEditable(false);
        assertFalse(((Container) yesNo.getEditor()).getComponent(0).isEnabled());

        WizardDirectoryEntry dir = new WizardDirectoryEntry(null, "n", "q", "/opt");
        dir.setValue("/opt/app/");
        // setValue drops the trailing slash: /opt/app/ becomes /opt/app.
        assertEquals("/opt/app", dir.getValue());
        Container editor = (Container) dir.getEditor();
        ((TextField) editor.getComponent(0)).setText("/srv");
        // Unlike the string entry, the directory entry's displayable value reads the field as
        // typed.
        assertEquals("/srv", dir.getDisplayableValue());
        dir.setEditable(false);
        editor = (Container) dir.getEditor();
        assertFalse(((TextField) editor.getComponent(0)).isEditable());
        // A locked directory editor has a read-only field and a disabled second component.
        assertFalse(editor.getComponent(1).isEnabled());
    }
}
