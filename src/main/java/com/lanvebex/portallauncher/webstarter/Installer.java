/*
 * Fetches version.properties from the codebase, hands the info program and any listed DLLs to the
 * InfoGatherer singleton, then installs and starts Portal. The constructor runs first and fills
 * versionID and portalParams. autoInstallAndLaunch then reuses a same-version install, or picks a
 * directory and calls doInstall. doInstall downloads the files named in a per-JVM download script,
 * writes a startup shell with ^NAME^ variables filled in by replaceVars, and saves the install.
 * Both the version info and the download script are fetched once and cached in fields, and cleanup
 * is meant to run after installing.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.util.Services;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.awt.FileDialog;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The Installer class is in charge of installing Portal. <br>
 */
class Installer {
    /**
     * The URL to the HTTP server where the Portal files are to be retrieved.
     */
    protected String codebase;

    /**
     * Static, so it is shared by every instance and overwritten by each constructor with the
     * platform line separator.
     */
    protected static String linesep;

    /**
     * Cached by getDownloadScript once non-null; later calls return it whatever JVM they pass.
     */
    private Properties downloadScript;

    /**
     * Cache for getInfos; stays null after a failed fetch, so the next call retries the download.
     */
    private Properties infos;

    /**
     * Server-side Portal version, compared with each previous install's version to decide reuse;
     * stays null if getInfos failed.
     */
    String versionID;

    /**
     * Parameters handed to the installed Portal; autoInstallAndLaunch may add PLLPreInstallerPath
     * before they are passed on.
     */
    Properties portalParams;

    /**
     * The Installer constructor.
     * 
     * @param downloadCodebase
     *            If set, tells us where to download portal files
     */
    public Installer(String downloadCodebase, boolean autoStartMode,
            Properties portalParams, String allowedJVMsList,
            String supposedJVM) {
        // Must be set before getInfos, which builds its URL from codebase.
        codebase = downloadCodebase;
        
        this.portalParams = portalParams;
        linesep = SecurityCalls.getInstance().getSystemProperty("line.separator");

        // Although this local shadows the field, getInfos has already stored the same result in
        // the field.
        Properties infos = getInfos();
        // On a failed fetch nothing else is configured: versionID stays null and InfoGatherer is
        // never initialized.
        if (infos == null) {
            return;
        }

        versionID = infos.getProperty("version");
        Services.trace("Portal version on server=" + versionID);

        String sourceProgName = infos.getProperty("proginfo.source");
        String destProgName = infos.getProperty("proginfo.dest");

        // Optional dlls listed in version.properties, downloaded by the info program
        String numDlls = infos.getProperty("dllCount");
        
        if(numDlls!=null){
        	// A non-numeric dllCount makes parseInt throw NumberFormatException, which escapes the
        	// constructor.
        	int numdll = Integer.parseInt(numDlls);
        	Vector dllSourceURLVect = new Vector();
        	Vector destDLLNameVect = new Vector();
           	for(int i=0;i<numdll;++i){
           		// Entries are numbered from 1, so dllCount=2 reads dllinfo.source.1/dest.1 and
           		// dllinfo.source.2/dest.2.
           		int k = i+1;
           		String dllSourceName = infos.getProperty("dllinfo.source."+k);
           		String dllDestName = infos.getProperty("dllinfo.dest."+k); 
           		// Incomplete pairs are skipped rather than added, which keeps the two vectors
           		// aligned index by index.
           		if(dllSourceName == null || dllDestName == null){
           			System.out.println("OS is Windows and dll Name not provided in version.properties");
           			continue;
           		}
        		String dllSourceURL = codebase + "/webstarter/" + SecurityCalls.getInstance().getDSOs() + "/"
            	+ dllSourceName;
        		dllSourceURLVect.add(dllSourceURL);
       			destDLLNameVect.add(dllDestName);
           	}
           	// Called even when every entry was skipped, in which case both vectors are empty.
           	InfoGatherer.getInstance().initializeDLL(dllSourceURLVect, destDLLNameVect);
    	}
        
        // Without both info-program names the constructor stops here, so the allowed-JVM list and
        // supposed JVM dir are not passed on either.
        if (sourceProgName == null || destProgName == null) {
            return;
        }
        String exeSourceUrl = this.codebase + "/webstarter/"
                + SecurityCalls.getInstance().getDSOs() + "/" + sourceProgName;
        String exeFileName = destProgName;
        InfoGatherer.getInstance()
                .initialize(exeSourceUrl, exeFileName);
        InfoGatherer.getInstance().setAllowedJVMs(allowedJVMsList);
        InfoGatherer.getInstance().setSupposedJVMDir(supposedJVM);
    }

    /**
     * Cleans up all information gathered from the Info Program and removes the
     * program. This must be called after Portal has been installed, if any.
     */
    public void cleanup() {
        InfoGatherer.getInstance().cleanup();
    }

    /**
     * Order matters: the previous-install lookup and tmp-dir settings must reach InfoGatherer
     * before getPreviousInstallParam and getTmpDir are read below. Throws JVMNotFoundException
     * only when a fresh install is needed and no JVM is known, and InstallException when no
     * directory is found, installing fails or the start command fails.
     */
    public void autoInstallAndLaunch(boolean allowChooseJVM,
            String supposedTmpDir, boolean allowChooseInstallDir)
            throws JVMNotFoundException, InstallException {

        InfoGatherer.getInstance().findPreviousInstall(versionID);
        InfoGatherer.getInstance().needTmpDir();
        InfoGatherer.getInstance().setSupposedTmpDir(supposedTmpDir);
        String installDirPath = null;

        PortalInstall install = null;

        // Done before the reuse checks so that both updateInstallParams and doInstall see
        // PLLPreInstallerPath.
        String tunnelMode = portalParams.getProperty("TunnelingMode");
        if(tunnelMode != null && ! tunnelMode.equals("")) {
        	String gathererExeLocation = InfoGatherer.getInstance().getGathererLocation();
        	portalParams.put("PLLPreInstallerPath", gathererExeLocation);
        }
        
        // Look for a previous shadow installation
        if (install == null) {
            installDirPath = InfoGatherer.getInstance()
                    .getPreviousInstallParam("shadow");
            if (installDirPath != null) {
                File installDir = SecurityCalls.getInstance().newFile(
                        installDirPath);
                // A shadow install of another version is dropped, but installDirPath keeps its
                // path, so the next block skips the tmp dir and the user prompt and reinstalls
                // into that same directory.
                install = PortalInstall.getPreviousInstall(installDir);
                if (install != null && install.version != null
                        && install.version.equals(versionID)) {
                    Services.trace("Previous [shadow] install found in ["
                            + installDirPath + "]");
                    install.updateInstallParams(portalParams);
                } else {
                    install = null;
                }
            }
        }

        if (install == null) {
            // Use Information Program data to get install directory
            if (installDirPath == null
                    && isValidTemp(InfoGatherer.getInstance().getTmpDir())) {
                // For example, a tmp dir of /tmp and a temp_dir_name message of portal give
                // /tmp/portal.
                installDirPath = InfoGatherer.getInstance().getTmpDir()
                        + File.separator
                        + Language.getInstance().getMessage("temp_dir_name");
                Services.trace("installdir found from info prog.: "
                        + installDirPath);
            }
            // If install dir not found, ask the user for one
            if (installDirPath == null && allowChooseInstallDir) {
                // A cancelled dialog leaves installDirPath null, which leads to the exception just
                // below.
                installDirPath = Services
                        .askDirectory(Language.getInstance().getMessage(
                                "select_install_dir"), null, null,
                                FileDialog.SAVE);
                Services.trace("installdir chosen by user: " + installDirPath);
            }
            if (installDirPath == null) {
                throw new InstallException(Language.getInstance().getMessage(
                        "install_dir_not_found"));
            }

            File installDir = SecurityCalls.getInstance().newFile(
                    installDirPath);

            // Look if Portal is already installed
            install = PortalInstall.getPreviousInstall(installDir);
            // The chosen directory may already hold this version, for example from an earlier run
            // whose shadow record was not found.
            if (install != null && install.version != null
                    && install.version.equals(versionID)) {
                Services.trace("Portal is already installed here");
                install.updateInstallParams(portalParams);
            } else {
                // A JVM is only looked up when a fresh install is actually needed.
                JVMInstall jvm = InfoGatherer.getInstance().getJVMInstall();
                if (jvm == null) {
                    throw new JVMNotFoundException(Language.getInstance()
                            .getMessage("jvm_not_found"));
                }

                // Do Install
                install = doInstall(installDir, jvm, versionID);
                if (install == null) {
                    throw new InstallException(Language.getInstance()
                            .getMessage("install_error"));
                }

                // Recorded so a later run finds this directory through
                // getPreviousInstallParam("shadow").
                InfoGatherer.getInstance().registerShadowInstall(versionID,
                        installDir.getPath());
            }
        }

        // Start portal
        String[] cmdStartPortal = { install.startFile.getPath() };
        // A failed start is reported as InstallException even though the install itself succeeded
        // and stays registered.
        if (!Services.executeCommand(cmdStartPortal, false, true)) {
            throw new InstallException(Language.getInstance().getMessage(
                    "start_error"));
        }
    }

    /**
     * Installs Portal.
     * 
     * @param installDir
     *            The install directory
     * @param jvm
     *            The JVM to use, which will be invoked by the shell
     * @return A PortalInstall describing the result install, null on error.
     */
    public PortalInstall doInstall(File installDir, JVMInstall jvm,
            String versionID) {
        // Any existing content is wiped, so an older version in the directory is replaced rather
        // than merged.
        if (installDir.exists()) {
            Services.deleteDir(installDir);
        }

        // If deletion failed the install proceeds into the existing directory; null is returned
        // only when the directory is absent and mkdirs fails.
        if (installDir.exists()) {
            Services.trace("Couldn't delete install dir [" + installDir.getPath() + "]");
        } else if (!installDir.mkdirs()) {
            Services.trace("Couldn't create install dir [" + installDir.getPath() + "]");

            return null;
        }

        // Get the download script
        Properties downloadPpties = getDownloadScript(jvm);
        // Returning here leaves the freshly created, empty directory behind.
        if (downloadPpties == null) {
            return null;
        }

        // Keys are the ^NAME^ variables that replaceVars substitutes in the script's values; 3 is
        // only an initial capacity. Hashtable rejects null values, so each JVM field used here
        // must be non-null.
        Hashtable varsTab = new Hashtable(3);
        varsTab.put("JVMEXE", jvm.exe);
        varsTab.put("JVMCLASSES", jvm.classes);
        varsTab.put("INSTALLDIR", installDir.getPath());
        varsTab.put("JAVAPATH", jvm.javapath);
        varsTab.put("JAVAEXEFILE", jvm.javaexefile);
        
        int nbDatas = 0;
        try {
            // A missing or non-numeric datas entry leaves nbDatas at 0, so no data files are
            // fetched.
            nbDatas = Integer.parseInt(downloadPpties.getProperty("datas"));
        } catch (Exception e) {
            Services.trace("Error while reading [datas] entry in dowload file.");
        }
        for (int i = 1; i <= nbDatas; ++i) {
            String sourceData = downloadPpties.getProperty("data." + i
                    + ".source");
            String destData = downloadPpties.getProperty("data." + i + ".dest");
            // A skipped entry leaves DATA.i undefined, so any script value that uses ^DATA.i^
            // later resolves to null.
            if (sourceData == null || destData == null) {
                Services.trace("Error while reading [data." + i
                        + "] entry in dowload file:" + "\n  source="
                        + sourceData + "\n  dest=" + destData);
                continue;
            }
            String sourceUrl = codebase + "/webstarter/"
                    + SecurityCalls.getInstance().getDSOs() + "/" + sourceData;
            File destFile = SecurityCalls.getInstance().newFile(installDir, destData);

            Services.trace("download " + sourceUrl + " to " + destFile
                    + " ...");

            // One failed download aborts the whole install, leaving the already downloaded files
            // in place.
            if (!Services.downloadHTTP(sourceUrl, destFile)) {
                Services.trace("Couldn't download [" + sourceUrl + "]");

                return null;
            }

            // Stores the relative destination name, so ^DATA.1^ expands to the first data file's
            // dest path.
            varsTab.put("DATA." + i, destData);
        }

        // Get binaries
        Vector executableFiles = new Vector();

        int nbBins = 0;
        try {
            nbBins = Integer.parseInt(downloadPpties.getProperty("binaries"));
        } catch (Exception e) {
            Services.trace("Error while reading [binaries] entry in dowload file.");
        }
        for (int i = 1; i <= nbBins; ++i) {
            String sourceBin = downloadPpties.getProperty("bin." + i
                    + ".source");
            String destBin = downloadPpties.getProperty("bin." + i + ".dest");
            if (sourceBin == null || destBin == null) {
                Services.trace("Error while reading [bin." + i
                        + "] entry in dowload file:" + "\n  source=" + sourceBin
                        + "\n  dest=" + destBin);
                continue;
            }
            String sourceUrl = codebase + "/webstarter/"
                    + SecurityCalls.getInstance().getDSOs() + "/" + sourceBin;
            File destFile = SecurityCalls.getInstance().newFile(installDir, destBin);

            Services.trace("download " + sourceUrl + " to " + destFile
                    + " ...");

            if (!Services.downloadHTTP(sourceUrl, destFile)) {
                Services.trace("Couldn't download [" + sourceUrl + "]");

                return null;
            }

            // Binaries are collected so they can be marked executable together with the shell.
            executableFiles.addElement(destFile);

            varsTab.put("BIN." + i, destBin);
        }

        // Now we're sure we can do the install
        PortalInstall install = new PortalInstall(versionID, installDir);

        install.setJVM(jvm);
        install.setPortalParameters(portalParams);
        // Store installation params, from download file
        int nbEntries = 0;
        // A missing or bad portalparams count silently means no parameters.
        try {
            nbEntries = Integer.parseInt(downloadPpties
                    .getProperty("portalparams"));
        } catch (Exception e) {
        }
        for (int i = 1; i <= nbEntries; ++i) {
            String key = downloadPpties.getProperty("portalparam." + i
                    + ".key");
            // A missing value or an unresolvable variable gives null here, and that entry is
            // skipped with a trace.
            String val = replaceVars(downloadPpties.getProperty("portalparam."
                    + i + ".val"), varsTab);
            if (key == null || val == null) {
                Services.trace("Error while reading [portalparam." + i
                        + "] entry in dowload file:" + "\n  key=" + key
                        + "\n  val=" + val);
                continue;
            }

            install.addParameter(key, val);
        }
        
        // Create shell file to start portal
        String shellFileName = replaceVars(downloadPpties.getProperty("shellName"), varsTab);
        // Null when shellName is missing or holds an unresolved variable; the install then fails.
        if (shellFileName == null) {
            Services.trace("Couldn't retrieve the shell name");
            return null;
        }
        File portalStartupFile = SecurityCalls.getInstance().newFile(installDir, shellFileName);

        // Write portal startup file
        String shell = replaceVars(downloadPpties.getProperty("shell"), varsTab);
        
        // With no shell text the file is not written, yet it is still set as the startup file
        // below.
        if (shell == null) {
            Services.trace("Startup file is not a shell");
        } else {
            try {
                DataOutputStream dos = new DataOutputStream(
                        SecurityCalls.getInstance().newFileOutputStream(portalStartupFile));
                // writeBytes keeps only the low eight bits of each char, so characters above
                // Latin-1 are altered.
                dos.writeBytes(shell);
                // If writing throws, close is skipped and the stream is left open.
                dos.close();
            } catch (Exception e) {
                e.printStackTrace();
                Services.trace("Couldn't write shell [" + portalStartupFile.getPath() + "]");
    
                return null;
            }
            executableFiles.addElement(portalStartupFile);
        }

        // Set permissions on binaries and shell startup file
        File[] exeFiles = new File[executableFiles.size()];
        executableFiles.copyInto(exeFiles);

        // Applies to every downloaded binary plus the shell file when one was written.
        Services.makeExecutable(exeFiles, false);

        // autoInstallAndLaunch later runs this path directly as its start command.
        install.setStartupFile(portalStartupFile);

        // Set icon info
        install.setIconPath(replaceVars(downloadPpties.getProperty("iconPath"), varsTab));

        // Write Portal installation infos
        install.save();

        // install.save() has already persisted the install info, so a later getPreviousInstall can
        // find it.
        return install;
    }

    /**
     * Gets the info for the current Portal version.
     * 
     * @return A Properties whose keys/values describe the latest Portal that
     *         can be downloaded. null on error.
     */
    private Properties getInfos() {
        // Only a non-null result is cached, so failures are fetched again.
        if (infos != null) {
            return infos;
        }

        String infosFileURL = this.codebase + "/webstarter/"
                + SecurityCalls.getInstance().getDSOs() + "/version.properties";
        infos = Services.getPropertiesFromURL(infosFileURL);

        return infos;
    }

    /**
     * Picks the script by JVM kind and tunneling mode. For example, a VM_SUN JVM with version 1.3
     * and TunnelingMode http gives download_1.3_http.properties, and any other vm_id gives
     * download_jview_http.properties.
     */
    private Properties getDownloadScript(JVMInstall jvm) {
        // Once cached, the jvm argument no longer influences the result.
        if (downloadScript != null) {
            return downloadScript;
        }
        System.out.println("jvmversion ="+ jvm.version);
        String tunnelMode = portalParams.getProperty("TunnelingMode");
        String suffix = "";
        
        if(tunnelMode != null && ! tunnelMode.equals("")) {
        	suffix = "_"+ tunnelMode;
        }
        
        String downloadFileName;
        if(jvm.vm_id == JVMInstall.VM_SUN) {
        	downloadFileName=  "download_" + jvm.version + suffix +".properties";
        } else {
        	downloadFileName=  "download_jview" + suffix +".properties";
        }
                
        String downloadFileURL = this.codebase + "/webstarter/"
                + SecurityCalls.getInstance().getDSOs() + "/" + downloadFileName;
        

        downloadScript = Services.getPropertiesFromURL(downloadFileURL);
        return downloadScript;
    }

    /**
     * True only for an existing, writable directory; a null path or an exception while creating
     * the File gives false.
     */
    public static boolean isValidTemp(String tmpdir) {
        if (tmpdir == null) {
            return false;
        }
        File tmp = null;
        try {
            tmp = SecurityCalls.getInstance().newFile(tmpdir);
        } catch (Exception e) {
            return false;
        }
        if (tmp.exists() && tmp.isDirectory() && tmp.canWrite()) {
            return true;
        }
        return false;
    }

    /**
     * Substitutes all variables in the given string. Variables are named by a
     * variable name (without ^'s) between two ^'s.
     * 
     * @param val
     *            The string whose variables are to be replaced
     * @param varsTab
     *            The hashtable containing the variable names/values
     * @return The given string with variables having been replaced by their
     *         values, or null on error
     */
    private static String replaceVars(String val, Hashtable varsTab) {
        // Works left to right: each ^name^ is replaced by its value, and the text between
        // variables is copied unchanged. Any error aborts with null, so callers treat null as both
        // missing input and failure.
        if (val == null) {
            return null;
        }

        char varSep = '^';
        String ret = "";
        int idx = 0;
        int startIdx = 0;
        int endIdx = 0;
        // Trace for ^A^/x^B^ with A=p and B=q: startIdx 0, endIdx 2, append p, idx 3. Then
        // startIdx 5, endIdx 7, append /x and q, idx 8. The tail is empty, giving p/xq.
        for (; (startIdx = val.indexOf(varSep, idx)) >= 0; idx = endIdx + 1) {
            endIdx = val.indexOf(varSep, startIdx + 1);
            // An opening caret without a closing one aborts the whole substitution.
            if (endIdx < 0) {
                Services.trace("ERROR: replaceVars(" + val
                        + "): a variable is not closed");
                return null;
            }
            String varName = val.substring(startIdx + 1, endIdx);
            String varVal = (String) varsTab.get(varName);
            // An undefined name, including the empty name from ^^ when no empty key exists, aborts
            // the substitution.
            if (varVal == null) {
                Services.trace("ERROR: replaceVars(" + val
                        + "): variable [" + varName + "] is NULL");
                return null;
            }
			// Appends the literal text from the end of the previous variable up to this variable's
			// opening caret.
			ret = ret + val.substring(idx, startIdx) + varVal;
        }
		// Appends whatever follows the last closing caret, or the whole string when it has no
		// variables.
		ret = ret + val.substring(idx);

        return ret;
    }
}
