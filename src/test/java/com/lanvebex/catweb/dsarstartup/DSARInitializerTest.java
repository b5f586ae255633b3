/*
 * Drives DSARInitializer against prepared codebases and checks what init and getTrueApplet leave
 * behind: the return value, the components added to the applet, the static BrowserStuff and the
 * static ArchiveRTVManager.on flag. Each case builds a Codebase, takes its applet and makes a
 * fresh initializer. Because BrowserStuff.get() gives state shared by the whole VM, the cases
 * depend on name-ascending order: a_ and b_ run first and still expect it to be null. The last two
 * cases check the reinstall URL and how JarInflatedArchiveLoader names and sizes zip entries.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Panel;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules of the start: startup.properties mapping, the old-fashion or archive-search choice,
 * and the failures, handled without a crash. The BrowserStuff is one per VM, so the cases run in
 * this order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DSARInitializerTest {

    @Test
    public void a_noStartupPropertiesGivesNoPlug() throws Exception {
        Codebase codebase = new Codebase("startup.properties");
        DSARStartup2 applet = codebase.applet();
        // System.out is swapped for a buffer only around init, so the error line init prints can
        // be searched afterwards; the finally puts the console back even if init throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertFalse(new DSARInitializer(applet).init());
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("ERROR: Startup Properties not loaded."));
        // A failed start adds nothing to the applet and leaves BrowserStuff unset.
        assertEquals(0, applet.getComponentCount());
        assertNull(BrowserStuff.get());
    }

    @Test
    public void b_noVersionPropertiesShowsTheReinstallPanel() throws Exception {
        // init returns false here too, but unlike the previous case the applet is given a panel:
        // two localized labels, then an OK button as component 2.
        DSARStartup2 applet = new Codebase("version.properties").applet();
        assertFalse(new DSARInitializer(applet).init());
        List<String> labels = Codebase.labels(applet);
        assertEquals(StartupLanguage.getString("CW_Install"), labels.get(0));
        assertEquals(StartupLanguage.getString("Change_Version"), labels.get(1));
        assertEquals("OK", ((Button) applet.getComponent(2)).getLabel());
        assertNull(BrowserStuff.get());
    }

    @Test
    public void bb_aCodebaseWithoutTheExceptionListStillLoadsItsJars() throws Exception {
        // init succeeds, and getTrueApplet with a null archive name still gives a Panel.
        DSARInitializer initializer = new DSARInitializer(new Codebase("IlogException.properties").applet());
        assertTrue(initializer.init());
        assertTrue(initializer.getTrueApplet(null, "plug.StandInPlug") instanceof Panel);
        // plug.StandInMain is found in BrowserStuff while ArchiveRTVManager.on stays false, so the
        // class came from the loaded jars rather than from an archive search.
        assertNotNull(BrowserStuff.get().getData("plug.StandInMain"));
        assertFalse(ArchiveRTVManager.on);
    }

    @Test
    public void c_theAppletsIndexInStartupPropertiesNamesItsArchives() throws Exception {
        Codebase codebase = new Codebase();
        // startup.properties is written by hand: applet.number=2 gives indices 0 and 1, each with
        // a class and its dsar file. Asking for plug.StandInPlug matches index 1, which names
        // plug.dsar.
        FileWriter startup = new FileWriter(new File(codebase.dir, "startup.properties"));
        startup.write("applet.number=2\napplet.0.class=plug.Other\napplet.0.dsar=other.dsar\n"
                      + "applet.1.class=plug.StandInPlug\napplet.1.dsar=plug.dsar\nnocache=true\n");
        startup.close();
        DSARStartup2 applet = codebase.applet();
        DSARInitializer initializer = new DSARInitializer(applet);
        assertTrue(initializer.init());

        Object plug = initializer.getTrueApplet(null, "plug.StandInPlug");
        assertTrue(plug instanceof Panel);
        assertFalse(ArchiveRTVManager.on);
        // Only the archive for the requested applet is loaded: plug.StandInMain from plug.dsar is
        // present, while plug.Other, which belongs to index 0, is not.
        assertNotNull(BrowserStuff.get().getData("plug.StandInMain"));
        assertNull(BrowserStuff.get().getData("plug.Other"));
        // a class in no archive: traced, nothing to show
        initializer = new DSARInitializer(applet);
        assertTrue(initializer.init());
        assertNull(initializer.getTrueApplet("plug.dsar", "plug.Missing"));
    }

    @Test
    public void d_aCorruptedDsarShowsItsMessageThenArchivesAreSearched() throws Exception {
        Codebase codebase = new Codebase();
        // The body of bad.dsar is plain text rather than a zlib stream, so reading it has to fail.
        Files.write(new File(codebase.dir, "bad.dsar").toPath(), "DSAR\1\0not a zlib stream".getBytes());
        // The applet parameter gives the archive search a class to look for once bad.dsar has
        // failed.
        codebase.params.setProperty("applet", "plug.StandInPlug");
        DSARStartup2 applet = codebase.applet();
        DSARInitializer initializer = new DSARInitializer(applet);
        assertTrue(initializer.init());

        // Asking for the class from bad.dsar puts the corrupted-archive text at label 1 and the
        // no-continue text at label 2. It then turns ArchiveRTVManager.on to true, and the search
        // still returns a plug.StandInPlug instance.
        Object plug = initializer.getTrueApplet("bad.dsar", "plug.StandInPlug");
        List<String> labels = Codebase.labels(applet);
        assertEquals(StartupLanguage.getString("Corrupted_Dsar"), labels.get(1));
        assertEquals(StartupLanguage.getString("No_Continue"), labels.get(2));
        assertTrue(ArchiveRTVManager.on);
        assertEquals("plug.StandInPlug", plug.getClass().getName());
    }

    @Test
    public void e_jarOrDsarAsPackageSearchesTheArchives() throws Exception {
        DSARInitializer initializer = new DSARInitializer(new Codebase().applet());
        assertTrue(initializer.init());
        // loadDSARsOldFashion returns false whether the package argument is spelled JAR or DSAR.
        assertFalse(initializer.loadDSARsOldFashion("plug.StandInPlug", "JAR"));
        assertFalse(initializer.loadDSARsOldFashion("plug.StandInPlug", "DSAR"));
    }

    @Test
    public void reinstallPageIsBesideTheJavaFolderElseTheDefaultOne() throws Exception {
        Codebase java = new Codebase();
        // gotoReinstallPage asks the applet context to show install_en.html in the parent of the
        // codebase folder, with target _self. Each entry of shown is a URL and a target separated
        // by a space.
        new DSARInitializer(java.applet()).gotoReinstallPage();
        // File.toURI on an existing directory ends in a slash, so the page name can be appended
        // directly.
        String server = java.dir.getParentFile().toURI().getPath();
        assertEquals(Arrays.asList("file:" + server + "install_en.html _self"), java.shown);

        // A codebase placed under "portal" instead gets the fixed default path at the root of the
        // file URL.
        Codebase other = new Codebase().in("portal");
        new DSARInitializer(other.applet()).gotoReinstallPage();
        assertEquals(Arrays.asList("file:/enovia_portal/install_en.html _self"), other.shown);
    }

    @Test
    public void jarEntriesAreNamedAsClassesOrKeepTheirPath() throws Exception {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(jar);
        // Four entries: a class file path, a directory, a resource and a name already in dotted
        // form. Each is given 3000 zero bytes per character of its second string, so 3000, 0, 6000
        // and 9000 bytes.
        String[][] entries = { { "a/b/C.class", "1" }, { "a/b/", "" }, { "img/x.gif", "22" }, { "a.b.C", "333" } };
        for (String[] e : entries) {
            zip.putNextEntry(new java.util.zip.ZipEntry(e[0]));
            zip.write(new byte[e[1].length() == 0 ? 0 : 3000 * e[1].length()]);
        }
        zip.close();
        Hashtable table = new Hashtable();
        new JarInflatedArchiveLoader().load(new java.io.ByteArrayInputStream(jar.toByteArray()), table, false);
        // Only two keys remain. The directory is dropped and img/x.gif keeps its path. a/b/C.class
        // becomes a.b.C, and the later literal a.b.C entry takes the same key and replaces it,
        // which is why the size is 9000 and not 3000.
        assertEquals(2, table.size());
        DSData c = (DSData) table.get("a.b.C");
        assertEquals(9000, c.size);
        assertEquals(9000, c.data.length);
        assertEquals(6000, ((DSData) table.get("img/x.gif")).size);
    }
}
