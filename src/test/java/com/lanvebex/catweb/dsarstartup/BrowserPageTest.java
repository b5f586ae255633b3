/*
 * Opens an example page holding two DSARStartup2 applets through a browser helper. It checks that
 * each applet gets its own plug instance, of one Class from the static loader, and shows its own
 * hostName parameter. It then checks that closing the page leaves a destroyed label in both plugs.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.Assert.*;

import java.awt.Container;
import java.io.File;
import org.junit.Test;
import standin.Browser;

/**
 * Job 3: DSARStartup applets in a web page share one class loader; leaving the page stops and
 * destroys their plugs.
 */
public class BrowserPageTest {

    /**
     * Polls every 100 ms, up to 100 times, for a single child whose labels include the started
     * text. A slow start therefore fails after about ten seconds, naming the applet by its
     * hostName.
     */
    static Container plug(DSARStartup2 applet) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (applet.getComponentCount() == 1 && Codebase.labels(applet).contains("StandInPlug started"))
                return (Container) applet.getComponent(0);
            Thread.sleep(100);
        }
        fail("no plug started in " + applet.getParameter("hostName"));
        return null;
    }

    @Test
    public void twoAppletsOfAPageShareTheClassLoaderAndEachShowsItsPlug() throws Exception {
        System.setProperty("browser.exit", "false");
        File example = new File(System.getProperty("example.dir"));
        Browser page = Browser.open(new File(example, "two.html").toURI().toURL());

        Container first = plug((DSARStartup2) page.getApplet("first"));
        Container second = plug((DSARStartup2) page.getApplet("second"));
        assertNotSame(first, second);
        // The plug class comes from the static loader, and the same Class object serves both
        // applets.
        assertSame(DSARStartup2.classLoader, first.getClass().getClassLoader());
        assertSame(first.getClass(), second.getClass());
        assertTrue(Codebase.labels(first).contains("hostName=first"));
        assertTrue(Codebase.labels(second).contains("hostName=second"));

        page.close();
        // The labels are read right after close returns, so both plugs must be destroyed by then.
        assertTrue(Codebase.labels(first).contains("StandInPlug destroyed"));
        assertTrue(Codebase.labels(second).contains("StandInPlug destroyed"));
    }
}
