/*
 * Gives the rest of the program one set of calls for network, file, property, dialog and process
 * work, with a plain implementation here and a vendor subclass picked at run time. getInstance
 * detects the system through initVmDatas, builds a class name from the VM vendor, loads that class
 * by reflection and keeps it as the shared instance, falling back to this class if loading fails.
 * Detected ids are cached in static fields, with -1 (or null for dsos) meaning not yet detected,
 * and the getters run detection on demand, so they work before getInstance. The base methods
 * forward straight to the standard library with no privilege steps.
 */
package com.lanvebex.portalnative.security;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Properties;

//classe d'interface vers portail
public class SecurityCalls {

    /**
     * Set by the first getInstance call, whether the load succeeds or falls back, and returned by
     * every later call.
     */
    private static SecurityCalls singleton;


    public static final int BROWSER_NONE = 0;
    public static final int BROWSER_NETSCAPE = 1;
    public static final int BROWSER_HOTJAVA = 2;
    public static final int BROWSER_IE = 3;

    public static final int VM_UNKNOWN = 0;
    public static final int VM_NETSCAPE = 1;
    public static final int VM_SUN = 2;
    public static final int VM_IBM = 3;
    public static final int VM_SGI = 4;
    public static final int VM_HP = 5;
    public static final int VM_MICROSOFT = 6;
    public static final int VM_APPLE = 7;
    /**
     * -1 until initVmDatas runs, then one of the VM_ constants.
     */
    private static int vm_id = -1;

    public static final int OS_UNKNOWN = 0;
    public static final int OS_LINUX = 1;
    public static final int OS_SOLARIS = 2;
    public static final int OS_AIX = 3;
    public static final int OS_IRIX = 4;
    public static final int OS_HPUX = 5;
    public static final int OS_HPUX11 = 9;
    public static final int OS_WINDOWS_95 = 6;
    public static final int OS_WINDOWS_NT = 7;
    public static final int OS_MAC = 8;
    private static int os_id = -1;

    public static final int OSTYPE_UNIX = 1;
    public static final int OSTYPE_WINDOWS = 2;

    /**
     * -1 until detection. Only the two Windows branches set OSTYPE_WINDOWS; every other result,
     * including Mac and unknown names, is OSTYPE_UNIX.
     */
    private static int ostype = -1;

    // ie "win_a" "solaris_a" "hpux_a"
    private static String dsos = null;

    /**
     * Runs its body once: once os_id is set, later calls return at once. Names are matched by
     * substring, and the first branch that matches wins. For example, "Windows 98" reaches the
     * "Windows 9" branch and gives OS_WINDOWS_95 with "win_a".
     */
    private static void initVmDatas () {
        if (os_id != -1) return;
        String os = System.getProperty("os.name");
        // A missing property is treated as empty, which matches no branch and ends in OS_UNKNOWN.
        if (os == null) os = "";
        // Default for every branch; only the two Windows branches override it.
        ostype = OSTYPE_UNIX;
	    if (os.indexOf("Linux") != -1) {
            os_id = OS_LINUX;
            dsos = "linux_a";
        }
	    else if (os.indexOf("Solaris") != -1 || os.indexOf("SunOS") != -1) {
            os_id = OS_SOLARIS;
            dsos = "solaris_a";
        }
	    else if (os.indexOf("AIX") != -1) {
            os_id = OS_AIX;
            dsos = "aix_a";
        }
	    else if (os.indexOf("HP-UX") != -1) {
            // The major version is read from the digits between the first and second dots.
            // "B.11.00" gives idx1=1, idx2=4 and substring(2,4)="11", so OS_HPUX11 and "hpux_b";
            // "B.10.20" gives 10, so OS_HPUX and "hpux_a".
            String osversion = System.getProperty ("os.version");
            int majorVersion = 0;
            try {
                int idx1 = osversion.indexOf ('.');
                int idx2 = osversion.indexOf ('.', idx1 + 1);
                majorVersion = Integer.parseInt (osversion.substring (idx1 + 1, idx2));
            }
            catch (Throwable t) {}

            if (majorVersion <= 10) {
                os_id = OS_HPUX;
                dsos = "hpux_a";
            } else {
                os_id = OS_HPUX11;
                dsos = "hpux_b";
            }
        }
        else if (os.indexOf ("IRIX") != -1 || os.indexOf ("Irix") != -1) {
            os_id = OS_IRIX;
            dsos = "irix_a";
        }
        else if (os.indexOf ("Mac OS") != -1 || os.indexOf ("MacOS") != -1) {
            // Mac sets no dsos, so getDSOs returns null here, as it does for unknown systems.
            os_id = OS_MAC;
        }
        else if (os.indexOf ("Windows NT") != -1 || os.indexOf ("Windows 200") != -1 || os.indexOf ("Windows XP") != -1) {
            os_id = OS_WINDOWS_NT;
            dsos = "intel_a";
            ostype = OSTYPE_WINDOWS;
        }
        else if (os.indexOf ("Windows 9") != -1) {
            os_id = OS_WINDOWS_95;
            dsos = "win_a";
            ostype = OSTYPE_WINDOWS;
        }
        else {
            os_id = OS_UNKNOWN;
            System.out.println ("Unknown os name: '" + os + "'");
        }

        // Vendor detection runs in the same call, so the single guard on os_id also covers vm_id.
        String vm = System.getProperty("java.vendor");
        if (vm == null) vm = "";
	    if (vm.indexOf("Netscape") != -1) {
            vm_id = VM_NETSCAPE;
        }
	    else if (vm.indexOf("Apple") != -1) {
            vm_id = VM_APPLE;
        }
	    else if (vm.indexOf("Sun Microsystems Inc.") != -1) {
            vm_id = VM_SUN;
        }
	    else if (vm.indexOf("IBM Corp") != -1) {
            vm_id = VM_IBM;
        }
	    else if (vm.indexOf("Silicon") != -1) {
            vm_id = VM_SGI;
        }
	    else if (vm.indexOf("Hewlett Packard Co.") != -1 || vm.indexOf("Hewlett-Packard Co.") != -1) {
            vm_id = VM_HP;
        }
        else if (vm.indexOf ("Microsoft Corp") != -1) {
            vm_id = VM_MICROSOFT;
        }
        else {
            vm_id = VM_UNKNOWN;
            System.out.println ("Unknown vendor name: '" + vm + "'");
        }
    }

    public final int getOsId () { if (os_id == -1) initVmDatas (); return os_id; }
    public final int getVmId () { if (vm_id == -1) initVmDatas (); return vm_id; }

    public final int getOsType () { if (ostype == -1) initVmDatas (); return ostype; }

    /**
     * When dsos stays null (Mac or unknown os), each call re-enters initVmDatas, which returns at
     * once, so null is returned.
     */
    public final String getDSOs () { if (dsos == null) initVmDatas (); return dsos; }

    /**
     * Only two vendors get a prefix: Netscape loads
     * com.lanvebex.portalnative.security.NSSecurityCalls, and the other prefix is "MS". Every
     * other vendor builds this class's own name and gets a plain SecurityCalls through reflection.
     */
    public static SecurityCalls getInstance () {
        if (singleton != null) return singleton;

        initVmDatas ();
        String vendorPrefix;

        if (vm_id == VM_MICROSOFT) {
            vendorPrefix = "MS";
        }
        else if (vm_id == VM_NETSCAPE) {
            vendorPrefix = "NS";
        }
        else {
            vendorPrefix = "";
        }

        String class_name = "com.lanvebex.portalnative.security." + vendorPrefix + "SecurityCalls";

	    try {
            // The loaded class needs a public no-argument constructor. A failure to find, load or
            // create it lands in the catch, as does a class that does not extend SecurityCalls,
            // through ClassCastException.
            singleton = (SecurityCalls) Class.forName(class_name).newInstance();
	    }
	    catch (Exception e) {
		    System.out.println("Couldn't instanciate " + class_name);
            singleton = new SecurityCalls();
	    }

	    return singleton;
    }


    /**
     * Base methods do no privilege work; subclasses override them to add it.
     */
    public InputStream getInputStream (URLConnection urlConnection) throws IOException {
        return urlConnection.getInputStream();
    }

    public OutputStream getOutputStream (URLConnection urlConnection) throws IOException {
        return urlConnection.getOutputStream();
    }

    public InetAddress getInetAddressByName (String host) throws UnknownHostException {
        return InetAddress.getByName (host);
    }

    public void connect (URLConnection connection) throws IOException {
        connection.connect();
    }

    public void setSystemProperties (Properties ppties) {
        System.setProperties(ppties);
    }

    public Properties getSystemProperties () {
        return System.getProperties();
    }

    public String getSystemProperty (String name) {
        return System.getProperty (name);
    }

    public FileInputStream newFileInputStream (File file) throws IOException {
        return new FileInputStream (file);
    }

    public FileOutputStream newFileOutputStream (File file) throws IOException {
        return new FileOutputStream (file);
    }

    /**
     * Returns a plain File, but subclasses may return wrappers. Files passed back to
     * newFileInputStream or newFileOutputStream should therefore come from newFile rather than
     * from new File.
     */
    public File newFile (String path) {
        return new File (path);
    }

    public File newFile (File dir, String name) {
        return new File (dir, name);
    }

    public Process exec (String [] cmdarray) throws IOException {
        return Runtime.getRuntime().exec (cmdarray);
    }

    public FileDialog newFileDialog (Frame frame, String title, int mode) {
        return new FileDialog (frame, title, mode);
    }


    public ServerSocket newServerSocket(int port) throws IOException {
        return new ServerSocket(port);
    }

    public Socket newSocket(InetAddress ia, int port) throws IOException {
        return new Socket(ia, port);
    }

    public Socket accept (ServerSocket ss) throws IOException {
        return ss.accept();
    }

    /**
     * Always true here; NSSecurityCalls overrides it with a principal count check.
     */
    public boolean verifyCertificate() {
        return true;
    }

}
