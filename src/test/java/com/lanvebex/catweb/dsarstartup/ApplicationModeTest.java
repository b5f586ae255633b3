/*
 * Runs the application entry point main2 on a copied codebase and checks the shown frame, its
 * plug, the chosen BrowserStuff, the running mode, the centring and where the disk cache is
 * written. The nocache=false line comes after the helper's nocache=true, so it is the value
 * loaded. user.home is pointed at a temporary folder so the cache location can be predicted.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.Assert.*;

import com.lanvebex.catweb.runmode.RunningMode;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/**
 * Job 2: the application mode shows the splash, then the plug in a centred frame; with the
 * default disk cache (job 1d), the archive is cached under the home folder, not in the start folder.
 */
public class ApplicationModeTest {

    @Test
    public void main2ShowsThePlugInACentredFrameAfterTheSplash() throws Exception {
        Codebase codebase = new Codebase();
        codebase.runProperties("applet=plug.StandInPlug\nhostName=here\nnocache=false\n");
        File plugin = new File(codebase.dir.getParentFile(), "plugin");
        plugin.mkdir();
        Files.copy(new File(System.getProperty("example.dir"), "plugin/download_J2.properties").toPath(),
                   new File(plugin, "download_J2.properties").toPath());
        File home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
        // This file in the working folder must still exist after the start, so the start must not
        // clear that folder.
        File kept = new File(System.getProperty("user.dir"), "kept.txt");
        Files.write(kept.toPath(), "start folder".getBytes());

        DSARStartup.main2(new String[0]);

        Frame frame = Codebase.showing("ENOVIA Portal on here");
        // The plug is the first child of the frame's first component.
        Container plug = (Container) ((Container) frame.getComponent(0)).getComponent(0);
        assertTrue(Codebase.labels(plug).contains("StandInPlug started"));
        assertEquals("com.lanvebex.catweb.dsarstartup.sunappli.SunAppliBrowserStuff", BrowserStuff.get().getClass().getName());
        assertEquals(2, RunningMode.RUNNING_MODE);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Only horizontal centring is checked. For example, a 1920-pixel screen and an 800-pixel
        // frame give x = 560.
        assertEquals((screen.width - frame.getWidth()) / 2, frame.getX());
        // Gives the splash time to close. Even so, showing waits up to five seconds before it
        // returns null.
        Thread.sleep(500);
        assertNull(Codebase.showing("Please wait..."));
        assertTrue(kept.exists());
        // The cache is expected under the redirected home, in .PortalStuff/1.0/cache, with its
        // description file beside the archive.
        File cache = new File(home, ".PortalStuff/1.0/cache");
        assertTrue(new File(cache, "plug.jar").exists());
        assertTrue(new File(cache, "cache.properties").exists());
    }
}
