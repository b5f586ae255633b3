/*
 * Packs a folder tree into a DSAR: the magic and version bytes, then one deflated stream holding
 * the class directory, the resource directory and every entry's bytes in directory order. Each
 * directory entry has a one-byte name length, the ISO-8859-1 name, a four-byte size and a zero
 * long.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

/**
 * STAND-IN for the server side's DSAR packing tool (not part of this project): writes
 * a DSAR archive as DSArchiveLoader reads it, so that the example codebase and the
 * tests have DSARs to load.
 *
 * Usage: java standin.DSARPack <out.dsar> <classes folder>
 */
public class DSARPack {

    public static void main(String[] args) throws IOException {
        Map classes = new LinkedHashMap();
        Map resources = new LinkedHashMap();
        collect(new File(args[1]), "", classes, resources);
        OutputStream out = new FileOutputStream(args[0]);
        write(out, classes, resources);
        out.close();
    }

    private static void collect(File dir, String prefix, Map classes, Map resources) throws IOException {
        File[] files = dir.listFiles();
        java.util.Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            String name = prefix + files[i].getName();
            if (files[i].isDirectory())
                collect(files[i], name + "/", classes, resources);
            else if (name.endsWith(".class"))
                classes.put(name.substring(0, name.length() - 6).replace('/', '.'), Files.readAllBytes(files[i].toPath()));
            else
                resources.put(name, Files.readAllBytes(files[i].toPath()));
        }
    }

    /** Classes are keyed by dotted class name, resources by path; version 1.0. */
    public static void write(OutputStream out, Map classes, Map resources) throws IOException {
        out.write(new byte[] { 'D', 'S', 'A', 'R', 1, 0 });
        DeflaterOutputStream zip = new DeflaterOutputStream(out);
        DataOutputStream data = new DataOutputStream(zip);
        directory(data, classes);
        directory(data, resources);
        for (Iterator it = classes.values().iterator(); it.hasNext();)
            data.write((byte[]) it.next());
        for (Iterator it = resources.values().iterator(); it.hasNext();)
            data.write((byte[]) it.next());
        data.flush();
        zip.finish();
    }

    private static void directory(DataOutputStream data, Map entries) throws IOException {
        data.writeInt(entries.size());
        for (Iterator it = entries.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            byte[] name = ((String) entry.getKey()).getBytes("ISO-8859-1");
            data.writeByte(name.length);
            data.write(name);
            data.writeInt(((byte[]) entry.getValue()).length);
            data.writeLong(0L);
        }
    }

    /** The DSAR bytes of the given entries. */
    public static byte[] bytes(Map classes, Map resources) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, classes, resources);
        return out.toByteArray();
    }
}
