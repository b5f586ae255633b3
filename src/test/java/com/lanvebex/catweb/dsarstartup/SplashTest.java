package com.lanvebex.catweb.dsarstartup;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 2: in application mode the splash closes when the start ends without a plug to show, as
 * after a MainClass has run.
 */
public class SplashTest {

    @Test
    public void theSplashClosesAfterAMainClassHasRun() throws Exception {
        new Codebase().runProperties("applet=plug.StandInPlug\nMainClass=plug.StandInMain\n");

        DSARStartup.main2(new String[] { "one" });

        Class main = DSARStartup2.classLoader.loadClass("plug.StandInMain");
        assertArrayEquals(new String[] { "one" }, (String[]) main.getField("lastArgs").get(null));
        assertNull(Codebase.showing("Please wait..."));
    }
}
