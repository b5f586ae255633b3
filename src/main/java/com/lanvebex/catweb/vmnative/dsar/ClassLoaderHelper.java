package com.lanvebex.catweb.vmnative.dsar;

import java.net.URL;

/**
 * Finds the bytes of a class in the loaded archives.
 */
public interface ClassLoaderHelper {
    /**
     * Null when the class is in no archive.
     */
    public ClassData getClassData(String name);

    public ClassData getClassData(String name, boolean unload);

    public URL getCodeBase();
}
