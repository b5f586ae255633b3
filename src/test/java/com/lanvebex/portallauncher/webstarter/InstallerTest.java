/*
 * Builds a server tree of example files, runs Installer against it with a fixed JVMInstall, and
 * checks what doInstall leaves in the install directory: the jars byte for byte, run.properties
 * and the start shell. The server helper copies named files from the example.dir directory into
 * webstarter/linux_a. The script helper edits the download script there in place, so a case can
 * break it. The later tests check how PortalInstall reads back and rewrites run.properties on a
 * later visit, and how WebStarter picks portal parameters from the applet's parameters.
 */
package com.lanvebex.portallauncher.webstarter;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.Test;

/**
 * Job 4: the install the web starter makes from the server's download script, and what a later
 * visit finds of it.
 */
public class InstallerTest {

    static File server() throws Exception {
        File root = Files.createTempDirectory("server").toFile();
        File linux = new File(root, "webstarter/linux_a");
        linux.mkdirs();
        // example.dir comes from the test run's system properties; the copies land under
        // webstarter/linux_a of a fresh temporary root.
        File example = new File(System.getProperty("example.dir"), "webstarter/linux_a");
        for (String name : new String[] { "version.properties", "download_17.properties", "dsarstartup.jar", "javanet.jar", "rhino.jar" })
            Files.copy(new File(example, name).toPath(), new File(linux, name).toPath());
        return root;
    }

    /**
     * A JDK 17 layout with fixed paths. exe is the path the start shell later execs, as the
     * doInstall test checks.
     */
    static JVMInstall jvm() {
        JVMInstall jvm = new JVMInstall();
        jvm.exe = "/jdk/bin/java";
        jvm.classes = "/jdk/lib/modules";
        jvm.javapath = "/jdk/bin";
        jvm.javaexefile = "java";
        jvm.version = "17";
        return jvm;
    }

    static Properties load(File file) throws Exception {
        Properties props = new Properties();
        FileInputStream in = new FileInputStream(file);
        props.load(in);
        in.close();
        return props;
    }

    /**
     * Plain text replacement in download_17.properties, the script matching the Java version "17"
     * given to Installer. Each call changes the server copy for good, so edits pile up across the
     * cases of one test.
     */
    static void script(File server, String from, String to) throws Exception {
        File script = new File(server, "webstarter/linux_a/download_17.properties");
        Files.write(script.toPath(), new String(Files.readAllBytes(script.toPath())).replace(from, to).getBytes());
    }

    @Test
    public void doInstallDownloadsTheFilesAndWritesRunPropertiesAndTheShell() throws Exception {
        File server = server();
        Properties params = new Properties();
        params.put("applet", "plug.StandInPlug");
        // versionID comes out as 1.0 from the files on the server.
        Installer installer = new Installer(server.toURI().toString(), true, params, "17", null);
        assertEquals("1.0", installer.versionID);
        // The portal directory does not exist yet; doInstall creates it.
        File dir = new File(Files.createTempDirectory("install").toFile(), "portal");

        PortalInstall install = installer.doInstall(dir, jvm(), "1.0");
        for (String jar : new String[] { "dsarstartup.jar", "javanet.jar", "rhino.jar" })
            assertArrayEquals(Files.readAllBytes(new File(server, "webstarter/linux_a/" + jar).toPath()),
                              Files.readAllBytes(new File(dir, jar).toPath()));
        // run.properties records the version, the start shell's name, the JVM kind and each portal
        // parameter with its value. It also records the names of those parameters in portalparams,
        // and the install directory.
        Properties run = load(new File(dir, "run.properties"));
        assertEquals("1.0", run.getProperty("version"));
        assertEquals("startportal.sh", run.getProperty("startupfile"));
        assertEquals("JDK", run.getProperty("JVM"));
        assertEquals("plug.StandInPlug", run.getProperty("applet"));
        assertEquals("applet", run.getProperty("portalparams"));
        assertEquals(dir.getPath(), run.getProperty("installdir"));
        String shell = new String(Files.readAllBytes(install.startFile.toPath()));
        assertTrue(shell.startsWith("#!/bin/sh\n"));
        // The shell changes to the install directory, exits if that fails, and execs the path from
        // jvm().exe with javanet.jar patched into java.base.
        assertTrue(shell.contains("cd \"" + dir.getPath() + "\" || exit 1\nexec \"/jdk/bin/java\" --patch-module java.base=javanet.jar "));
        assertTrue(shell.contains("-cp dsarstartup.jar:rhino.jar com.lanvebex.catweb.dsarstartup.DSARStartup"));
        // No ^ left in the shell means every ^NAME^ variable of the script was replaced.
        assertFalse(shell.contains("^"));
        // The icon path is the start shell's full path.
        assertEquals(dir.getPath() + "/startportal.sh", install.iconPath);
    }

    @Test
    public void badVariablesOrAMissingFileStopTheInstall() throws Exception {
        File server = server();
        Properties params = new Properties();
        params.put("applet", "plug.StandInPlug");
        Installer installer = new Installer(server.toURI().toString(), true, params, "17", null);
        File base = Files.createTempDirectory("install").toFile();

        // an unclosed variable in the shell: installed without a start shell
        script(server, "exec \"^JVMEXE^\"", "exec \"^JVMEXE");
        PortalInstall install = installer.doInstall(new File(base, "a"), jvm(), "1.0");
        assertNotNull(install);
        assertFalse(install.startFile.exists());

        // an unknown variable in the shell name: no install
        installer = new Installer(server.toURI().toString(), true, params, "17", null);
        // The unclosed variable from the case above is still there, and the shell name now also
        // holds the unknown variable ^NOPE^.
        script(server, "shellName=startportal.sh", "shellName=^NOPE^.sh");
        assertNull(installer.doInstall(new File(base, "b"), jvm(), "1.0"));

        // a file of the script missing on the server
        installer = new Installer(server.toURI().toString(), true, params, "17", null);
        new File(server, "webstarter/linux_a/rhino.jar").delete();
        // With rhino.jar gone, doInstall gives null and writes no run.properties in c. Both script
        // edits above are still on the server for this case.
        assertNull(installer.doInstall(new File(base, "c"), jvm(), "1.0"));
        assertFalse(new File(base, "c/run.properties").exists());
    }

    @Test
    public void previousInstallIsFoundAndItsParametersUpdated() throws Exception {
        File dir = Files.createTempDirectory("install").toFile();
        // A directory without run.properties, or no directory at all, gives null.
        assertNull(PortalInstall.getPreviousInstall(dir));
        assertNull(PortalInstall.getPreviousInstall(new File(dir, "none")));
        Files.write(new File(dir, "run.properties").toPath(), "startupfile=s.sh\n".getBytes());
        // A run.properties that has no version key also gives null.
        assertNull(PortalInstall.getPreviousInstall(dir));

        Files.write(new File(dir, "run.properties").toPath(),
                    "version=1.0\nstartupfile=s.sh\nportalparams=a,b\na=1\nb=2\nJVM=JDK\n".getBytes());
        PortalInstall install = PortalInstall.getPreviousInstall(dir);
        assertEquals("1.0", install.version);
        // startFile is the startupfile value resolved against the install directory.
        assertEquals(new File(dir, "s.sh"), install.startFile);

        Properties params = new Properties();
        params.put("a", "1");
        params.put("c", "3");
        // The parameters named in portalparams are replaced. b, listed before but not passed now,
        // goes; c is added; keys outside the list, such as JVM, stay.
        install.updateInstallParams(params);
        Properties run = load(new File(dir, "run.properties"));
        assertEquals("1", run.getProperty("a"));
        assertNull(run.getProperty("b"));
        assertEquals("3", run.getProperty("c"));
        assertEquals("JDK", run.getProperty("JVM"));
        // portalparams is built from the keys of a Properties, whose order is not fixed, so both
        // orders are accepted.
        assertTrue(run.getProperty("portalparams").equals("a,c") || run.getProperty("portalparams").equals("c,a"));

        // no parameters at all: the earlier ones are dropped
        install.updateInstallParams(new Properties());
        // portalparams stays present as an empty string rather than disappearing.
        run = load(new File(dir, "run.properties"));
        assertNull(run.getProperty("a"));
        assertEquals("", run.getProperty("portalparams"));
        // setPortalParameters with an empty set only has to complete without throwing.
        install.setPortalParameters(new Properties());
    }

    @Test
    public void listedPortalParametersWithNoValueAreLeftOut() throws Exception {
        WebStarter starter = new WebStarter();
        // The stub answers portalparam.list with the names a;b and gives a value only for
        // portalparam.a. It returns null for every other name.
        starter.setStub(new java.applet.AppletStub() {
            public boolean isActive() { return true; }
            public java.net.URL getDocumentBase() { return null; }
            public java.net.URL getCodeBase() { return null; }
            public String getParameter(String name) { return name.equals("portalparam.list") ? "a;b" : name.equals("portalparam.a") ? "1" : null; }
            public java.applet.AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) {}
        });
        java.lang.reflect.Field config = WebStarter.class.getDeclaredField("config");
        config.setAccessible(true);
        // The private config field is set to an empty Properties before the private
        // getPortalParameters is called through reflection.
        config.set(starter, new Properties());
        java.lang.reflect.Method parameters = WebStarter.class.getDeclaredMethod("getPortalParameters");
        parameters.setAccessible(true);
        Properties run = (Properties) parameters.invoke(starter);
        assertEquals("1", run.getProperty("a"));
        // b is listed but has no value, so it gets no key at all, not an empty one.
        assertFalse(run.containsKey("b"));
    }
}
