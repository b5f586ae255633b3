package com.lanvebex.catweb.dsarstartup;

import static org.junit.Assert.*;

import com.lanvebex.catweb.runmode.RunningMode;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import org.junit.Test;

/**
 * Job 1: the stand-alone start reads run.properties and shows the plug of its codebase.
 */
public class DSARStartupTest {

    @Test
    public void mainLoadsThePlugFromTheCodebaseAndStartsIt() throws Exception {
        Codebase codebase = new Codebase();
        File config = codebase.dir.getParentFile();
        FileWriter run = new FileWriter(new File(config, "run.properties"));
        run.write("codebase=" + codebase.dir.getAbsolutePath().replace('\\', '/') + "\napplet=plug.StandInPlug\nnocache=true\n");
        run.close();
        System.setProperty("config.location", config.getAbsolutePath());

        DSARStartup.main(new String[0]);

        Frame frame = null;
        for (int i = 0; i < 100 && (frame == null || !frame.isShowing()); i++) {
            Thread.sleep(100);
            Frame[] frames = Frame.getFrames();
            frame = frames.length > 0 ? frames[0] : null;
        }
        assertTrue(frame.isShowing());
        Container applet = (Container) frame.getComponent(0);
        Container plug = (Container) applet.getComponent(0);
        assertEquals("plug.StandInPlug", plug.getClass().getName());
        assertEquals("com.lanvebex.catweb.dsarstartup.Java2.Java2ClassLoader", plug.getClass().getClassLoader().getClass().getName());
        assertTrue(Codebase.labels(plug).contains("StandInPlug started"));
        assertTrue(Codebase.labels(plug).contains("codebase: " + codebase.url()));
        assertEquals(4, RunningMode.RUNNING_MODE);
        frame.dispose();
    }
}
