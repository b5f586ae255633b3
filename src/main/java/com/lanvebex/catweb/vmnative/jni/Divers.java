package com.lanvebex.catweb.vmnative.jni;

/**
 * Miscellaneous calls to the system.
 */
public class Divers {
    /**
     * The value of the environment variable, or null when it is not set.
     */
    public static String getenv(String name) {
        return System.getenv(name);
    }
}
