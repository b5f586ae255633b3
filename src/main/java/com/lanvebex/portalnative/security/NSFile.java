/*
 * Wraps a java.io.File so that most calls that touch the file system first ask PrivilegeManager
 * for file privileges, then forward to the wrapped file. The superclass is built on the path "."
 * and only the inner file, truefile, holds the real path, so any File method not overridden here
 * sees "." instead. Path-only queries such as getName, getPath, getParent and isAbsolute forward
 * without asking for anything. When another NSFile is passed in, as a parent directory or a rename
 * target, its inner file is unwrapped first. getTrueFile hands the inner file to package code that
 * opens streams on it.
 */
package com.lanvebex.portalnative.security;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import netscape.security.PrivilegeManager;

class NSFile extends File {

    /**
     * Privilege target names for PrivilegeManager; UFA is asked for before each file-system call,
     * followed by a second, usually narrower one.
     */
    static final String UFA = "UniversalFileAccess";
    static final String UFR = "UniversalFileRead";
    static final String UFW = "UniversalFileWrite";
    static final String UFD = "UniversalFileDelete";
    static final String UPR = "UniversalPropertyRead";

    /**
     * Path given to every superclass constructor; the real path is kept only in truefile.
     */
    private static final String DUMMY_FILE = ".";

    /**
     * The file every overridden method forwards to; assigned only in the constructors.
     */
    private File truefile;

    /**
     * Calls PrivilegeManager.enablePrivilege again and again, with no delay or limit, until one
     * call returns without throwing, so the caller waits until the grant succeeds. Only UFA goes
     * through this retry; the second privilege in each method is asked for once, and its exception
     * reaches the caller.
     */
    private static void enablePrivilege (String _privilege) {
        boolean ok = false;
        do {
            try {
                PrivilegeManager.enablePrivilege (_privilege);
                ok = true;
            }
            catch (Exception e) {}
        } while (!ok);
    }

    public NSFile (String filename) {
        super (DUMMY_FILE);
        truefile = new File (filename);
    }

    public NSFile (String path, String name) {
        super (DUMMY_FILE);
        truefile = new File (path, name);
    }

    public NSFile (File dir, String name) {
        super (DUMMY_FILE);
        // An NSFile parent is unwrapped so the new inner file is built from a plain File with the
        // real parent path.
        File truedir = dir instanceof NSFile ? ((NSFile) dir).truefile : dir;
        truefile = new File (truedir, name);
    }

    public String getName() {
        return truefile.getName();
    }

    public String getPath() {
        return truefile.getPath();
    }

    public String getAbsolutePath() {
        enablePrivilege (UFA);
        // The absolute path asks for property read rather than file read alongside UFA.
        PrivilegeManager.enablePrivilege (UPR);
        return truefile.getAbsolutePath();
    }

    public String getCanonicalPath() throws IOException {
        enablePrivilege (UFA);
        PrivilegeManager.enablePrivilege (UFR);
        return truefile.getCanonicalPath();
    }

    public String getParent() {
        return truefile.getParent();
    }

    public boolean exists() {
        enablePrivilege (UFA);
        PrivilegeManager.enablePrivilege (UFR);

        return truefile.exists();
    }

    public boolean canWrite() {
        enablePrivilege (UFA);
        PrivilegeManager.enablePrivilege (UFW);

        return truefile.canWrite();
    }

    public boolean canRead() {
        enablePrivilege (UFA);
        PrivilegeManager.enablePrivilege (UFR);

        return truefile.canRead();
    }

    public boolean isFile() {
        enablePrivilege (UFA);
        PrivilegeManager.enablePrivilege (UFR);

        return truefile.isFile();
    }

    public boolean isDirectory() {
        enablePrivilege (UFA);
        PrivilegeManager.enablePrivilege (UFR);

        return truefile.isDirectory();
    }

    public boolean isAbsolute() {
        return truefile.isAbsolute();
    }

    public long lastModified() {
        enablePrivilege (UFA);
        PrivilegeManager.enablePrivilege (UFR);
        return truefile.lastModified();
    }

    public long length() {
        enablePrivilege (UFA);
        PrivilegeManager.enablePrivilege (UFR);

        return truefile.length();
    }

    public boolean mkdir() {
        enablePrivilege (UFA);
        PrivilegeManager.enablePrivilege (UFW);

        return truefile.mkdir();
    }

    public boolean renameTo(File dest) {
        enablePrivilege (UFA);
        PrivilegeManager.enablePrivilege (UFW);

        // An NSFile target is unwrapped so the rename is given the target's real path rather than
        // the "." held by its superclass.
        return truefile.renameTo(dest instanceof NSFile ? ((NSFile) dest).truefile : dest);
    }

    public boolean mkdirs() {
        enablePrivilege (UFA);
        PrivilegeManager.enablePrivilege (UFA);

        return truefile.mkdirs();
    }

    public String[] list() {
        enablePrivilege (UFA);
        PrivilegeManager.enablePrivilege (UFR);

        return truefile.list();
    }

    public String[] list(FilenameFilter filter) {
        enablePrivilege (UFA);
        PrivilegeManager.enablePrivilege (UFR);

        return truefile.list(filter);
    }

    public boolean delete() {
        enablePrivilege (UFA);
        PrivilegeManager.enablePrivilege (UFD);
        return truefile.delete();
    }

    /**
     * Hashing and equality use only the inner file. Two NSFiles with the same path are equal, but
     * an NSFile never equals a plain File, even one with the same path.
     */
    public int hashCode() {
        return truefile.hashCode();
    }

    public boolean equals(Object obj) {
        if (obj instanceof NSFile) {
            NSFile nsfile = (NSFile) obj;
            return truefile.equals(nsfile.truefile);
        }

        return false;
    }

    public String toString() {
        return truefile.toString();
    }

    /**
     * Package access; NSSecurityCalls uses this to open streams on the real path.
     */
    File getTrueFile() {
        return truefile;
    }

}
