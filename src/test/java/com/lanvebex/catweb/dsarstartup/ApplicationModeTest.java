package com.lanvebex.catweb.dsarstartup;

import static org.junit.Assert.*;

import com.lanvebex.catweb.runmode.RunningMode;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import org.junit.Test;

/**
 * Job 2: the application mode shows the splash, then the plug in a centred frame.
 */
public class ApplicationModeTest {

    @Test
    public void main2ShowsThePlugInACentredFrameAfterTheSplash() throws Exception {
        Codebase codebase = new Codebase();
        codebase.runProperties("applet=plug.StandInPlug\nhostName=here\n");

        DSARStartup.main2(new String[0]);

        Frame frame = Codebase.showing("ENOVIA Portal on here");
        Container plug = (Container) ((Container) frame.getComponent(0)).getComponent(0);
        assertTrue(Codebase.labels(plug).contains("StandInPlug started"));
        assertEquals("com.lanvebex.catweb.dsarstartup.sunappli.SunAppliBrowserStuff", BrowserStuff.get().getClass().getName());
        assertEquals(2, RunningMode.RUNNING_MODE);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        assertEquals((screen.width - frame.getWidth()) / 2, frame.getX());
        Thread.sleep(500);
        assertNull(Codebase.showing("Please wait..."));
    }
}
