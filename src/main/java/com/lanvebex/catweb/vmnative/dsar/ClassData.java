package com.lanvebex.catweb.vmnative.dsar;

/**
 * The bytes of a class to define: bytes[offset .. offset+length).
 * inStartupJar tells that the class ships with the startup jar and is
 * not in any downloaded archive.
 */
public class ClassData {
    public String name;
    public byte[] bytes;
    public int offset;
    public int length;
    public boolean inStartupJar;
}
