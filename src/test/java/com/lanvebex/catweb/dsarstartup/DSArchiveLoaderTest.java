/*
 * Builds one DSAR in memory from a compiled plug class, 3000 incompressible bytes and two text
 * resources. It reads the DSAR with both loaders through a stream that returns at most 7 bytes per
 * read. bytesOf turns any DSData back into plain bytes, so the two tables can be compared with the
 * original bytes. The second case writes the archive to a temporary codebase, loads it into a new
 * BrowserStuff and lets a Java2ClassLoader define a class, run it and serve a resource from it.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.Assert.*;

import com.lanvebex.catweb.dsarstartup.Java2.Java2ClassLoader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.Inflater;
import org.junit.Test;
import standin.DSARPack;

/**
 * DSAR archives read by the deflating and inflating loaders, and a class of one defined through
 * the Java 2 class loader.
 */
public class DSArchiveLoaderTest {

    static byte[] plugClass(String name) throws Exception {
        // Reads a compiled class from ../plug-classes/plug relative to the example.dir system
        // property, which the test run has to set.
        return Files.readAllBytes(new File(System.getProperty("example.dir"), "../plug-classes/plug/" + name + ".class").toPath());
    }

    static byte[] dsar() throws Exception {
        // LinkedHashMap keeps insertion order, so entries go into the pack in a fixed order.
        // "first" is 5 bytes, so b.txt follows it at offset 5 in the shared resource block.
        Map classes = new LinkedHashMap();
        classes.put("plug.StandInMain", plugClass("StandInMain"));
        classes.put("plug.Noise", noise());
        Map resources = new LinkedHashMap();
        resources.put("images/a.txt", "first".getBytes());
        resources.put("b.txt", "second".getBytes());
        return DSARPack.bytes(classes, resources);
    }

    /** Bytes that do not compress. */
    static byte[] noise() {
        byte[] bytes = new byte[3000];
        // A fixed seed gives the same 3000 bytes on every call, so a later noise() call can be
        // compared with what the loaders return.
        new java.util.Random(1).nextBytes(bytes);
        return bytes;
    }

    /** Gives the bytes a few at a time, as a slow network does. */
    static InputStream chunked(byte[] bytes) {
        return new ByteArrayInputStream(bytes) {
            public synchronized int read(byte[] b, int off, int len) {
                // Capping each read at 7 bytes forces the loaders to handle short reads instead of
                // relying on one read filling the buffer.
                return super.read(b, off, Math.min(len, 7));
            }
        };
    }

    static byte[] bytesOf(DSData d) throws Exception {
        // Uncompressed entries can share one array, so only size bytes starting at offset are
        // copied out.
        if (!d.compressed) {
            byte[] b = new byte[d.size];
            System.arraycopy(d.data, d.offset, b, 0, d.size);
            return b;
        }
        // A compressed entry holds its whole deflated stream in data, and a single inflate call
        // must fill exactly size bytes.
        Inflater inflater = new Inflater();
        inflater.setInput(d.data);
        byte[] b = new byte[d.size];
        assertEquals(d.size, inflater.inflate(b));
        return b;
    }

    @Test
    public void deflatedAndInflatedLoadersGiveTheSameEntries() throws Exception {
        Hashtable deflated = new Hashtable();
        new DSDeflatedArchiveLoader().load(chunked(dsar()), deflated, false);
        Hashtable inflated = new Hashtable();
        new DSInflatedArchiveLoader().load(chunked(dsar()), inflated, false);

        DSData c = (DSData) deflated.get("plug.StandInMain");
        // The deflating loader keeps class bytes compressed and the inflating loader expands them;
        // either way the original class must come back.
        assertTrue(c.compressed);
        assertArrayEquals(plugClass("StandInMain"), bytesOf(c));
        c = (DSData) inflated.get("plug.StandInMain");
        assertFalse(c.compressed);
        assertArrayEquals(plugClass("StandInMain"), bytesOf(c));

        // resources stay inflated in one block, each at its offset
        for (Hashtable t : new Hashtable[] { deflated, inflated }) {
            assertArrayEquals(noise(), bytesOf((DSData) t.get("plug.Noise")));
            // Four entries: two classes and two resources.
            assertEquals(4, t.size());
            assertEquals("first", new String(bytesOf((DSData) t.get("images/a.txt"))));
            DSData b = (DSData) t.get("b.txt");
            assertEquals(5, b.offset);
            assertEquals("second", new String(bytesOf(b)));
        }
    }

    @Test
    public void classOfADsarIsDefinedByTheJava2ClassLoader() throws Exception {
        File codebase = Files.createTempDirectory("codebase").toFile();
        Files.write(new File(codebase, "plug.dsar").toPath(), dsar());
        // CodeBases is set up for the directory before a BrowserStuff is created on the same URL
        // and asked to load plug.dsar.
        CodeBases.create(codebase.toURI().toURL(), null);
        BrowserStuff bs = BrowserStuff.create(codebase.toURI().toURL(), (byte) 1, false, null, null, null);
        bs.loadDSAR("plug.dsar");

        // A fresh Java2ClassLoader must find plug.StandInMain in the loaded archive and define it
        // itself rather than pass it to a parent loader.
        Java2ClassLoader loader = new Java2ClassLoader();
        Class clazz = loader.loadClass("plug.StandInMain");
        assertSame(loader, clazz.getClassLoader());
        // main is invoked reflectively with {"x"}, and the class's static lastArgs field keeps the
        // arguments it received.
        clazz.getMethod("main", String[].class).invoke(null, (Object) new String[] { "x" });
        assertEquals("x", ((String[]) clazz.getField("lastArgs").get(null))[0]);
        InputStream in = loader.getResourceAsStream("b.txt");
        assertEquals("second", new String(in.readAllBytes()));
        // A class held by no loaded archive must raise ClassNotFoundException; reaching the empty
        // catch is the expected path.
        try {
            loader.loadClass("plug.Missing");
            fail();
        } catch (ClassNotFoundException e) {
        }
    }
}
