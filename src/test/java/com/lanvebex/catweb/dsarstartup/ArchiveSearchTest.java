/*
 * Exercises the archive indexes behind class lookup: HTTPArchiveRTV reading a local web server's
 * index, the ArchiveRTV merge rules across code bases, the shallow and deep searches of
 * ArchiveRTVManager, and how CodeBases orders its RTV list. Fixtures come from a Codebase copy.
 * folder() clones archives into sibling folders, so each code base has its own URL.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;
import standin.WebServer;

/**
 * Archive search (dsar=JAR or DSAR): code bases, their indexes and the search order.
 */
public class ArchiveSearchTest {

    /**
     * Copies each named file into a sibling folder and renames the plug prefix after that folder,
     * so plug.jar copied into two becomes two.jar. The URL ends with a slash because the folder
     * exists when toURI is called.
     */
    static URL folder(Codebase codebase, String name, String... files) throws Exception {
        File dir = new File(codebase.dir.getParentFile(), name);
        dir.mkdirs();
        for (String f : files)
            Files.copy(new File(codebase.dir, f).toPath(), new File(dir, f.replace("plug.", name + ".")).toPath());
        return dir.toURI().toURL();
    }

    @Test
    public void httpCodebaseIsIndexedByTheServersIndexRequest() throws Exception {
        Codebase codebase = new Codebase();
        // Serves the codebase's parent folder, so the /java/ path maps onto the copy.
        HttpServer server = WebServer.start(0, codebase.dir.getParentFile(), 0);
        try {
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/java/");
            // Both kinds run against the same server. The HTTPArchiveRTV flag is true only for
            // .dsar, and each kind must index exactly the two archives, extra and plug.
            for (String ext : new String[] { ".jar", ".dsar" }) {
                HTTPArchiveRTV rtv = new HTTPArchiveRTV(ext.equals(".dsar"));
                rtv.init(url);
                Hashtable archives = new Hashtable();
                rtv.load(archives);
                assertEquals(2, archives.size());
                assertEquals(new URL(url, "extra" + ext), rtv.getArchive("plug/Extra.class"));
                assertEquals(new URL(url, "plug" + ext), rtv.getArchive("plug/StandInPlug.class"));
                // An entry that no archive holds yields null, not an exception.
                assertNull(rtv.getArchive("plug/Missing.class"));
            }
        } finally {
            server.stop(0);
        }
    }

    /**
     * Builds an ArchiveRTV whose archive names and entry lists come from arrays. indexOf pairs
     * each name with its row, and a null row makes getAllEntries return null for that archive.
     */
    static ArchiveRTV rtv(final String[] names, final String[][] entries) {
        ArchiveRTV rtv = new ArchiveRTV() {
            String[] getAllNames() { return names; }
            Vector getAllEntries(String name) {
                int i = Arrays.asList(names).indexOf(name);
                return entries[i] == null ? null : new Vector(Arrays.asList(entries[i]));
            }
        };
        return rtv;
    }

    @Test
    public void firstCodebaseOwnsAnArchiveNameAndTheLastArchiveListedWinsAnEntry() throws Exception {
        Hashtable archives = new Hashtable();
        // Both a.jar and b.jar hold y, and b.jar is expected, so the later archive wins. c.jar has
        // no entry list.
        ArchiveRTV first = rtv(new String[] { "a.jar", "b.jar", "c.jar" }, new String[][] { { "x", "y" }, { "y" }, null });
        first.init(new URL("file:/one/"));
        first.load(archives);
        ArchiveRTV second = rtv(new String[] { "a.jar", "c.jar" }, new String[][] { { "z" }, { "w" } });
        second.init(new URL("file:/two/"));
        second.load(archives);

        assertEquals(new URL("file:/one/a.jar"), first.getArchive("x"));
        assertEquals(new URL("file:/one/b.jar"), first.getArchive("y"));
        // a.jar is already owned by the first code base, so the second code base's a.jar and its z
        // are not indexed.
        assertNull(second.getArchive("z"));
        // The first code base's c.jar gave no entries, so the second code base's c.jar indexes w.
        assertEquals(new URL("file:/two/c.jar"), second.getArchive("w"));
    }

    @Test
    public void shallowSearchLooksInLoadedCodebasesAndDeepSearchLoadsTheNext() throws Exception {
        Codebase codebase = new Codebase();
        URL one = folder(codebase, "one", "plug.dsar");
        URL two = folder(codebase, "two", "plug.jar");
        URL three = folder(codebase, "three", "plug.jar");
        new File(new File(three.toURI()), "three.jar").renameTo(new File(new File(three.toURI()), "CATWebStartup.jar"));
        // The list mixes a DSAR folder, a missing folder, a JAR folder, and a folder whose only
        // jar is named CATWebStartup.jar.
        ArchiveRTVManager.createFromCodeBases(new URL[] { one, new URL("file:/nonexistent/"), two, three }, false);

        // The shallow search gives null here, while the deep search below reaches two.jar past
        // folder one and the missing folder.
        assertNull(ArchiveRTVManager.findArchive("plug/StandInPlug.class", false));
        assertEquals(new URL(two, "two.jar"), ArchiveRTVManager.findArchive("plug/StandInPlug.class", true));
        // Once the deep search has loaded folder two, a shallow search finds another class in it.
        assertEquals(new URL(two, "two.jar"), ArchiveRTVManager.findArchive("plug/StandInMain.class", false));
        // the forbidden jar of the last codebase is never indexed
        assertNull(ArchiveRTVManager.findArchive("plug/Missing.class", true));
        assertNull(ArchiveRTVManager.findArchive("plug/StandInPlug.class", true));
    }

    @Test
    public void codebasesKeepTheRTVsOrderWithTheCodebaseAtPlusAndNoDuplicate() throws Exception {
        Codebase codebase = new Codebase();
        URL one = folder(codebase, "one");
        URL two = folder(codebase, "two");
        String sep = File.pathSeparator;
        String a = new File(one.toURI()).getPath(), b = new File(two.toURI()).getPath();

        // The list is two, +, missing, one, two. The + puts the codebase URL in its place, the
        // missing folder is dropped, and the repeated two is kept only at its first position.
        CodeBases.create(codebase.url(), b + sep + "+" + sep + "/nonexistent" + sep + a + sep + b);
        assertArrayEquals(new URL[] { two, codebase.url(), one }, CodeBases.get().getCodeBases());
        // with "+", files are read before any BrowserStuff exists too
        assertNull(BrowserStuff.get());
        assertTrue(new String(CodeBases.get().openStream("startup.properties").readAllBytes()).contains("applet.number"));
        // Without +, the codebase URL comes first, and its own folder in the list is dropped as a
        // duplicate.
        CodeBases.create(codebase.url(), a + sep + codebase.dir.getPath());
        assertArrayEquals(new URL[] { codebase.url(), one }, CodeBases.get().getCodeBases());
        // Adding b and a without + gives two, one and then the codebase, so one moves from after
        // the codebase to after two.
        CodeBases.get().addRTVs(b + sep + a);
        assertArrayEquals(new URL[] { two, one, codebase.url() }, CodeBases.get().getCodeBases());
        // the environment's list may hold "+" too: the code base stays where it is
        CodeBases.get().addRTVs("+" + sep + a);
        assertArrayEquals(new URL[] { one, two, codebase.url() }, CodeBases.get().getCodeBases());
    }
}
