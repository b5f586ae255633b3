/*
 * Checks how SecurityCalls derives the OS id, DSO name, OS type and VM id from the os.name,
 * os.version and java.vendor properties. It also checks that NSFile and NSSecurityCalls do real
 * file work after asking for privileges, and that LoadLibrary lets the link error through. detect
 * must run before each case because the detected values sit in static fields shared by every
 * SecurityCalls instance.
 */
package com.lanvebex.portalnative.security;

import static org.junit.Assert.*;

import com.lanvebex.catweb.portalnative.plnloadlib.LoadLibrary;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.junit.Test;

/**
 * Job 11: OS and VM detection, the Netscape calls over the browser's security API, LoadLibrary.
 */
public class SecurityCallsTest {

    /**
     * Sets the three properties, then resets the static fields os_id, vm_id and ostype to -1 and
     * dsos to null. SecurityCalls then reads the new properties again, as the differing results
     * per row show.
     */
    static void detect(String osName, String osVersion, String vendor) throws Exception {
        System.setProperty("os.name", osName);
        System.setProperty("os.version", osVersion);
        System.setProperty("java.vendor", vendor);
        for (String name : new String[] { "os_id", "vm_id", "ostype" }) {
            Field f = SecurityCalls.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(null, -1);
        }
        Field dsos = SecurityCalls.class.getDeclaredField("dsos");
        dsos.setAccessible(true);
        dsos.set(null, null);
    }

    @Test
    public void osAndVmAreDetectedFromTheSystemProperties() throws Exception {
        // The real values are saved and restored in finally, because system properties are shared
        // by the whole VM and other tests read them.
        String os = System.getProperty("os.name"), version = System.getProperty("os.version"), vendor = System.getProperty("java.vendor");
        try {
            // Each row holds os.name, os.version and java.vendor, then the expected OS id, DSO
            // name, OS type and VM id. HP-UX splits on the version: B.11.00 gives OS_HPUX11 and
            // hpux_b, while B.10.20 gives OS_HPUX and hpux_a. Mac OS X has no DSO name and counts
            // as Unix.
            Object[][] cases = {
                { "Linux", "", "Debian", SecurityCalls.OS_LINUX, "linux_a", SecurityCalls.OSTYPE_UNIX, SecurityCalls.VM_UNKNOWN },
                { "SunOS", "", "Sun Microsystems Inc.", SecurityCalls.OS_SOLARIS, "solaris_a", SecurityCalls.OSTYPE_UNIX, SecurityCalls.VM_SUN },
                { "HP-UX", "B.11.00", "Hewlett-Packard Co.", SecurityCalls.OS_HPUX11, "hpux_b", SecurityCalls.OSTYPE_UNIX, SecurityCalls.VM_HP },
                { "HP-UX", "B.10.20", "IBM Corp", SecurityCalls.OS_HPUX, "hpux_a", SecurityCalls.OSTYPE_UNIX, SecurityCalls.VM_IBM },
                { "Windows XP", "", "Microsoft Corp.", SecurityCalls.OS_WINDOWS_NT, "intel_a", SecurityCalls.OSTYPE_WINDOWS, SecurityCalls.VM_MICROSOFT },
                { "Windows 98", "", "Netscape", SecurityCalls.OS_WINDOWS_95, "win_a", SecurityCalls.OSTYPE_WINDOWS, SecurityCalls.VM_NETSCAPE },
                { "Mac OS X", "", "Apple", SecurityCalls.OS_MAC, null, SecurityCalls.OSTYPE_UNIX, SecurityCalls.VM_APPLE },
            };
            SecurityCalls calls = new SecurityCalls();
            for (Object[] c : cases) {
                detect((String) c[0], (String) c[1], (String) c[2]);
                assertEquals(c[0] + " " + c[1], c[3], calls.getOsId());
                assertEquals(c[4], calls.getDSOs());
                assertEquals(c[5], calls.getOsType());
                assertEquals(c[6], calls.getVmId());
            }
        } finally {
            detect(os, version, vendor);
        }
    }

    @Test
    public void netscapeCallsAskPrivilegesThenWorkOnTheRealFile() throws Exception {
        File dir = Files.createTempDirectory("nsfile").toFile();
        NSFile sub = new NSFile(dir, "sub");
        assertFalse(sub.exists());
        assertTrue(sub.mkdir());
        assertTrue(new File(dir, "sub").isDirectory());
        assertTrue(sub.isDirectory());
        NSFile file = new NSFile(sub, "a.txt");
        assertEquals(new File(dir, "sub/a.txt").getAbsolutePath(), file.getAbsolutePath());
        NSSecurityCalls ns = new NSSecurityCalls();
        // Three zero bytes are written, so the length read from the file is 3.
        ns.newFileOutputStream(file).write(new byte[3]);
        assertEquals(3, file.length());
        File renamed = ns.newFile(sub, "b.txt");
        assertTrue(file.renameTo(renamed));
        assertEquals(3, renamed.length());
        // The cast succeeds only if newFile returned an NSFile.
        file = (NSFile) renamed;
        assertArrayEquals(new String[] { "b.txt" }, sub.list());
        assertTrue(file.delete());
        assertFalse(new File(dir, "sub/b.txt").exists());
        assertEquals(System.getProperty("user.home"), ns.getSystemProperty("user.home"));
        // no signer known to the browser: the certificate check fails
        assertFalse(ns.verifyCertificate());
    }

    @Test(expected = UnsatisfiedLinkError.class)
    public void loadLibraryLetsTheLinkErrorReachTheCaller() {
        // The test passes only when this throws UnsatisfiedLinkError, so it needs a VM in which
        // CATwebnative cannot be loaded.
        LoadLibrary.loadLibrary("CATwebnative");
    }
}
