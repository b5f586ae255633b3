/*
 * Drives a Java 2 BrowserStuff with an enabled disk cache in a temporary folder and checks the
 * files and the cache.properties description through four stages: a first load, a reload without
 * the server's copy, a read-only cache, and a version change. networkVersion is a static field,
 * set directly to choose the server's version.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.Test;

/**
 * Job 1d: the disk cache of the Java 2 BrowserStuff, kept by version.
 */
public class CacheTest {

    /**
     * Loads the description file, whose keys are archive names plus version.properties, each
     * mapped to a version string.
     */
    static Properties description(File cache) throws Exception {
        Properties props = new Properties();
        InputStream in = new FileInputStream(new File(cache, "cache.properties"));
        props.load(in);
        in.close();
        return props;
    }

    @Test
    public void archivesAreCachedReadAgainAndDroppedWhenTheVersionChanges() throws Exception {
        Codebase codebase = new Codebase();
        File cache = new File(codebase.dir.getParentFile(), "cache");
        // CodeBases is created before BrowserStuff.create, in the same order as Codebase.applet.
        CodeBases.create(codebase.url(), null);
        BrowserStuff bs = BrowserStuff.create(codebase.url(), Cache.ENABLED, false, cache.getPath() + "/", null, null);

        BrowserStuff.networkVersion = "1.0+1";
        bs.loadDSAR("plug.dsar");
        // The cached file must be a byte-for-byte copy of the served archive.
        assertArrayEquals(Files.readAllBytes(new File(codebase.dir, "plug.dsar").toPath()),
                          Files.readAllBytes(new File(cache, "plug.dsar").toPath()));
        assertEquals("1.0+1", description(cache).getProperty("plug.dsar"));
        assertNotNull(bs.getData("plug.StandInPlug"));

        // a later start reads the cached copy, even with the server's gone
        new File(codebase.dir, "plug.dsar").delete();
        // A new Cache over the same BrowserStuff gets the copy and its version from disk alone.
        Cache again = new Cache(bs, Cache.ENABLED);
        assertTrue(again.load());
        assertEquals("1.0+1", again.getGlobalVersion());
        assertNotNull(again.getEntry("plug.dsar").openStream());

        // readonly reads the cache and the server, and writes nothing
        Cache readonly = new Cache(bs, Cache.READONLY);
        assertTrue(readonly.load());
        assertEquals("1.0+1", readonly.getGlobalVersion());
        assertNotNull(readonly.getEntry("plug.dsar").openStream());
        // extra.jar is fetched through the read-only cache, but it must not be written to the
        // cache folder.
        readonly.getEntry("extra.jar").openStream().close();
        assertFalse(new File(cache, "extra.jar").exists());
        // destroy on a read-only cache leaves the existing files in place.
        readonly.destroy();
        assertTrue(new File(cache, "plug.dsar").exists());

        // a new version on the server drops the whole cache
        BrowserStuff.networkVersion = "1.0+2";
        // A different version removes plug.dsar from both the folder and the description, then
        // records extra.dsar and version.properties under the new version.
        bs.loadDSAR("extra.dsar");
        assertFalse(new File(cache, "plug.dsar").exists());
        assertTrue(new File(cache, "extra.dsar").exists());
        Properties props = description(cache);
        assertEquals("1.0+2", props.getProperty("version.properties"));
        assertEquals("1.0+2", props.getProperty("extra.dsar"));
        assertNull(props.getProperty("plug.dsar"));
    }
}
