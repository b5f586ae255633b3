package com.lanvebex.catweb.dsarstartup;

import static org.junit.Assert.*;

import java.awt.Frame;
import org.junit.Test;

/**
 * Job 1c: with MainClass the named class is loaded from the archives and its main runs; no frame.
 */
public class MainClassTest {

    @Test
    public void mainClassRunsFromTheArchivesWithTheProgramArguments() throws Exception {
        new Codebase().runProperties("applet=plug.StandInPlug\nMainClass=plug.StandInMain\n");

        DSARStartup.main(new String[] { "one", "two" });

        Class main = DSARStartup2.classLoader.loadClass("plug.StandInMain");
        assertSame(DSARStartup2.classLoader, main.getClassLoader());
        assertArrayEquals(new String[] { "one", "two" }, (String[]) main.getField("lastArgs").get(null));
        assertEquals(0, Frame.getFrames().length);
    }
}
