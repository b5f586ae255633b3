package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.awt.FileSelector;
import com.lanvebex.portallauncher.webstarter.util.DirectoryFilter;
import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.util.Services;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.io.File;

/**
 * A JVMInstall describes a JVM installation.
 */

class JVMInstall {

    public static final int VM_SUN = 0;
    public static final int VM_MS = 1;

    public int vm_id = VM_SUN;

    /**
     * Path the java executable.
     */
    public String exe;

    /**
     * Path the java classes.zip file.
     */
    public String classes;

    /**
     * This JVM's version.
     */
    public String version;
    
    /**
     * Path of the java command dir.
     */
    public String javapath;
    
    /**
     * Name of the java executable
     */
    public String javaexefile;
    
    /**
     * Gets the description of a JVM at the given location. The given location
     * is the JVM installation directory.
     * 
     * @return A JVMInstall describing the Java installation in the given
     *         directory, or null if its not a valid installation.
     */
    public static JVMInstall getValidJVM(String dir) {
        if (dir == null) {
            return null;
        }

        File jvmexe = null, jvmclasses = null;

        try {
            jvmexe = SecurityCalls.getInstance().newFile(	
            		dir + File.separator + "bin" + File.separator + (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_UNIX?"java":"javaw.exe"));
            jvmclasses = SecurityCalls.getInstance().newFile(
            		dir + File.separator + "lib" + File.separator + "classes.zip");
        } catch (Exception e) {
            return null;
        }

        if (jvmexe.exists() && jvmclasses.exists()) {
            JVMInstall result = new JVMInstall();
            result.exe = jvmexe.getPath();
            result.classes = jvmclasses.getPath();
            return result;
        }

        return null;
    }
    
    /**
     * Gets the description of the Microsoft JVM (wjview).
     */
    public static JVMInstall getJview() {
        JVMInstall result = new JVMInstall();
        result.exe = "wjview.exe";
        result.classes = ".";
        result.vm_id = VM_MS;
        return result;
    }

    /**
     * Asks the user for the directory of the JVM installation.
     * 
     * @return The same as if returned by getValidJVM(). This method periodially
     *         asks for a correct install directory until either the user
     *         hits Cancel, or a valid install directory is given.
     */
    public static JVMInstall getJVMFromUser() {
        JVMInstall jvm = null;

        FileSelector fileDlg = new FileSelector(Services.getMainFrame(),
                Language.getInstance().getMessage("select_jvm_dir"),
                FileDialog.LOAD);
        fileDlg.setModal(true);
        fileDlg.setFilenameFilter(new DirectoryFilter());
        
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension winDim = fileDlg.getSize();
        fileDlg.setLocation((screenDim.width - winDim.width) / 2,
                            (screenDim.height - winDim.height) / 2);

        String selectAgain = Language.getInstance().getMessage("select_again");
        // Loop until we get a JVM or a File cancellation.
        while (true) {
            fileDlg.show();

            if (fileDlg.getFile() == null) {
                fileDlg.dispose();
                return jvm;
            }

            String exeName = fileDlg.getDirectory() + fileDlg.getFile();

            jvm = JVMInstall.getValidJVM(exeName);

            if (jvm != null) {

                break;
            }

            // Say select again.
            fileDlg.setTitle(selectAgain);
        }

        fileDlg.dispose();
        return jvm;
    }

}
