/*
 * Lists the .jar files in the codebase directory and reads the entries of one jar at a time
 * through ArchiveHelper. A fixed set of jar names is excluded, and asking for one of those returns
 * null instead of entries.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

class ZipFileArchiveRTV extends ArchiveRTV {

    private static final String[] FORBIDDEN_JARS = { "PLNsdk.jar"
                                                   , "PLNnetscape.jar"
                                                   , "PLNxsun.jar"
                                                   , "CATWebStartup.jar"
                                                   , "HPFinalInstall.jar"
                                                   , "CATWebStartup2.jar"
                                                   , "CATwebExt2.jar"
                                                   };

    /**
     * Filled on first use by initJar, with each name stored as both key and value.
     */
    private static Hashtable jarForbidden = null;

    private static void initJar(){
        if(jarForbidden == null){
            jarForbidden = new Hashtable();
            for(int i = 0; i< FORBIDDEN_JARS.length; i++){
                jarForbidden.put(FORBIDDEN_JARS[i], FORBIDDEN_JARS[i]);
            }
        }
    }

    String[] getAllNames() throws IOException {
        final String path = getCodebasePath();
        return ArchiveHelper.getAllNames(path, ".jar");
    }

    Vector getAllEntries(String name) throws IOException {

        initJar();
        
        // Hashtable.contains tests values, which here equal the keys, so this is an exact,
        // case-sensitive match on the bare file name.
        if(jarForbidden.contains(name)) return null;

        final String path = getCodebasePath();
        // For example a codebase path "/app" and the name "a.jar" give "/app/a.jar" where the
        // separator is '/'.
        final String filename = new StringBuffer(path).append(File.separatorChar).append(name).toString();

        return ArchiveHelper.getZipFileEntries(filename);
    }

}
