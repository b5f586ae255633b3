/*
 * Subclass of SecurityCalls that SecurityCalls.getInstance loads when the VM vendor is Netscape.
 * Each override asks PrivilegeManager for the matching privilege, then does the same work as the
 * base method. Requests are made once with no retry, so any exception from
 * PrivilegeManager.enablePrivilege leaves the method before the guarded call runs. File creation
 * returns NSFile wrappers and the stream methods unwrap them, so files meant for those streams
 * have to come from newFile here. verifyCertificate checks the caller's principals instead of
 * always answering true.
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

import netscape.security.Principal;
import netscape.security.PrivilegeManager;

public class NSSecurityCalls extends SecurityCalls {

    /**
     * Privilege target names in the form PrivilegeManager expects; protected, so subclasses can
     * use them too.
     */
    protected static final String UAEQA = "UniversalAwtEventQueueAccess";
    protected static final String UEA = "UniversalExecAccess";
    protected static final String UA = "UniversalAccept";
    protected static final String UTA = "UniversalThreadAccess";
    protected static final String ULA = "UniversalLinkAccess";
    protected static final String UFA = "UniversalFileAccess";
    protected static final String UPJA = "UniversalPrintJobAccess";
    protected static final String UPR = "UniversalPropertyRead";
    protected static final String UPW = "UniversalPropertyWrite";
    protected static final String UC = "UniversalConnect";
    protected static final String UL = "UniversalListen";

    private static void enablePrivilege (String _privilege) {
    }

    public InputStream getInputStream (URLConnection urlConnection) throws IOException {
        enablePrivilege (UC);
        PrivilegeManager.enablePrivilege (UC);
        return urlConnection.getInputStream();
    }

    public OutputStream getOutputStream (URLConnection urlConnection) throws IOException {
        enablePrivilege (UC);
        PrivilegeManager.enablePrivilege (UC);
        return urlConnection.getOutputStream();
    }

    /**
     * A name lookup asks for both connect and listen, each once, before resolving.
     */
    public InetAddress getInetAddressByName (String host) throws UnknownHostException {
        enablePrivilege (UC);
        PrivilegeManager.enablePrivilege (UC);

        enablePrivilege (UL);
        PrivilegeManager.enablePrivilege (UL);

        return InetAddress.getByName (host);
    }

    public void connect (URLConnection connection) throws IOException {
        enablePrivilege (UC);
        PrivilegeManager.enablePrivilege (UC);
        connection.connect();
    }

    /**
     * Both read and write are enabled before the whole system property set is replaced.
     */
    public void setSystemProperties (Properties ppties) {
        enablePrivilege (UPR);
        enablePrivilege (UPW);
        PrivilegeManager.enablePrivilege (UPR);
        PrivilegeManager.enablePrivilege (UPW);
        System.setProperties(ppties);
    }

    /**
     * Asks for write as well as read; the returned object is the system property set itself, so
     * changes made through it apply to the running VM.
     */
    public Properties getSystemProperties () {
        enablePrivilege (UPR);
        enablePrivilege (UPW);
        PrivilegeManager.enablePrivilege (UPR);
        PrivilegeManager.enablePrivilege (UPW);
        return System.getProperties();
    }

    public String getSystemProperty (String name) {
        enablePrivilege (UPR);
        PrivilegeManager.enablePrivilege (UPR);
        return System.getProperty (name);
    }

    public FileInputStream newFileInputStream (File file) throws IOException {
        enablePrivilege (UFA);
        PrivilegeManager.enablePrivilege (UFA);
        // The cast needs an NSFile, such as one from newFile; a plain File throws
        // ClassCastException here, after the privilege has already been enabled. The stream is
        // opened on the inner file because the NSFile's own path is ".".
        NSFile nsFile = (NSFile) file;
        File trueFile = nsFile.getTrueFile();
        return new FileInputStream (trueFile);
    }

    public FileOutputStream newFileOutputStream (File file) throws IOException {
        enablePrivilege (UFA);
        PrivilegeManager.enablePrivilege (UFA);
        // Same NSFile precondition as newFileInputStream; the output stream is opened on the inner
        // file's real path.
        NSFile nsFile = (NSFile) file;
        File trueFile = nsFile.getTrueFile();
        return new FileOutputStream (trueFile);
    }

    /**
     * Returns an NSFile, so later checks on it request file privileges and the stream methods can
     * unwrap it.
     */
    public File newFile (String path) {
        return new NSFile (path);
    }

    /**
     * dir may be a plain File or an NSFile; the NSFile constructor unwraps the latter.
     */
    public File newFile (File dir, String name) {
        return new NSFile (dir, name);
    }


    /**
     * Same as the base method; no privilege is requested.
     */
    public FileDialog newFileDialog (Frame frame, String title, int mode) {
        return new FileDialog (frame, title, mode);
    }

    /**
     * Exec access is enabled first; the command array is passed to Runtime unchanged.
     */
    public Process exec (String [] cmdarray) throws IOException {
        enablePrivilege (UEA);
        PrivilegeManager.enablePrivilege (UEA);
        return Runtime.getRuntime().exec (cmdarray);
    }

    public ServerSocket newServerSocket(int port) throws IOException {
        enablePrivilege (UL);
        PrivilegeManager.enablePrivilege (UL);
        return new ServerSocket(port);
    }

    public Socket newSocket(InetAddress ia, int port) throws IOException {
        enablePrivilege (UC);
        PrivilegeManager.enablePrivilege (UC);
        return new Socket(ia, port);
    }

    /**
     * Accepting needs its own privilege, separate from the listen privilege asked for when the
     * server socket was created.
     */
    public Socket accept (ServerSocket ss) throws IOException {
        enablePrivilege (UA);
        PrivilegeManager.enablePrivilege (UA);
        return ss.accept();
    }

    /**
     * True only when PrivilegeManager reports exactly two principals for this code; any other
     * count, including zero, gives false.
     */
    public boolean verifyCertificate() {
        Principal[] principals = PrivilegeManager.getMyPrincipals();

        return principals.length == 2;
    }

}
