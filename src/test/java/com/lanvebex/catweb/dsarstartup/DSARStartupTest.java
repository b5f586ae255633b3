/*
 * Runs the stand-alone main on a codebase whose run.properties names plug.StandInPlug and the host
 * "here". It then finds the frame whose title ends with that host and checks the plug nested
 * inside it: its class, that Java2ClassLoader defined it, its started and codebase labels, and
 * that RunningMode.RUNNING_MODE is 4.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.Assert.*;

import com.lanvebex.catweb.runmode.RunningMode;
import java.awt.Container;
import java.awt.Frame;
import org.junit.Test;

/**
 * Job 1: the stand-alone start reads run.properties and shows the plug of its codebase.
 */
public class DSARStartupTest {

    @Test
    public void mainLoadsThePlugFromTheCodebaseAndStartsIt() throws Exception {
        Codebase codebase = new Codebase();
        codebase.runProperties("applet=plug.StandInPlug\nhostName=here\n");

        DSARStartup.main(new String[0]);

        Frame frame = Codebase.showing("ENOVIA Portal on here");
        // The frame's first component is the applet, and the applet's first component is the plug.
        Container applet = (Container) frame.getComponent(0);
        Container plug = (Container) applet.getComponent(0);
        assertEquals("plug.StandInPlug", plug.getClass().getName());
        assertEquals("com.lanvebex.catweb.dsarstartup.Java2.Java2ClassLoader", plug.getClass().getClassLoader().getClass().getName());
        assertTrue(Codebase.labels(plug).contains("StandInPlug started"));
        assertTrue(Codebase.labels(plug).contains("codebase: " + codebase.url()));
        assertEquals(4, RunningMode.RUNNING_MODE);
        // The frame is disposed so it stops showing once the test ends.
        frame.dispose();
    }
}
