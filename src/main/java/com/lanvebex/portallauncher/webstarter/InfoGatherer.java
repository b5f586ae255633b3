package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.portallauncher.webstarter.util.Services;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* This singleton is a Java wrapper on a downloaded native program.
* It's used to check if some java vm are installed, to get the Java executable,
* the Java path, environment variables and information about previous installs.
*/

public class InfoGatherer {
    private static InfoGatherer singleton = null;
    private String exeSourceUrl;
                    // the url of the program
    private static int ST_NO = 0;
    private static int ST_ERROR = 1;
    private static int ST_OK = 2;
    private int downloadStatus = ST_NO;
                    // state of the download if an error occured ST_ERROR,
                    // if it's not started ST_NO or
                    // if it's ok ST_OK
    private File destDir;
                    // the package dir
    private String destFileName;
                    // the package filename
    private File exeFile;
                    // the file in the package dir for the exe 
                    // (null until the exe has been downloaded)
    private Vector args = new Vector();
    private Vector envVars = new Vector();

    /////////////////////
    // public
    /////////////////////

    public void initialize(String x_exeSourceUrl,String x_destFileName) {
        this.exeSourceUrl = x_exeSourceUrl;
        this.destFileName = x_destFileName;
        downloadStatus = ST_NO;
        exeFile = null;
        infoProgProperties = null;
    }

    private Vector dllSourceURLVect = null; // vector of the urls of the dlls to download
    private Vector dllDestNameVect = null; // vector of the current dll files names
    private File dllFile; // the file in the package dir for the dll being downloaded
    public void initializeDLL(Vector x_srcURLVect,Vector x_dllDestNameVect) {
	// this method does not reset all variables as the former one
	this.dllSourceURLVect = x_srcURLVect;
	this.dllDestNameVect = x_dllDestNameVect;
	downloadStatus = ST_NO;
    }

    public static InfoGatherer getInstance() {
        if(singleton == null)
            singleton = new InfoGatherer();
        return singleton;
    }

    public void setAllowedJVMs(String allowedJVMs) {
	if (null == allowedJVMs) {
	    return;
	}

	// keep only Java versions; "jview" is handled separately on Windows
	Vector jvmVersions = new Vector();
	for (StringTokenizer versions = new StringTokenizer(allowedJVMs, ";"); versions.hasMoreTokens();) {
	    String curVers = versions.nextToken();
	    if (curVers.toLowerCase().equals("jview") && (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS)) {
		needJview();
	    } else {
		jvmVersions.addElement(curVers);
	    }
	}
	if (jvmVersions.size() > 0) {
	    String[] jvmtab = new String[jvmVersions.size()];
	    jvmVersions.copyInto(jvmtab);
	    needJDKInstall(jvmtab);
	}
    }
	
    /**
    * tell that the object will have to check that a java vm of one of the version
    * contain in "allowedJVMs" is installed (the first one of "allowedJVMs" has
    * priority)
    */
    public void needJDKInstall(String[] allowedJVMs) {
        if(!args.contains("-findjdk")) {
            if(allowedJVMs.length>0) {
                args.addElement("-findjdk");
                String jvms = allowedJVMs[0];
                for(int i=1;i<allowedJVMs.length;i++)
                    jvms += ';' + allowedJVMs[i];
                args.addElement(formatArg(jvms));
            }
        }
    }
    
    public void needJview() {
        if(!args.contains("-findjview")) {
            args.addElement("-findjview");
        }
    }

    public void setSupposedJVMDir(String x_supposedDir) {
        if(x_supposedDir != null && x_supposedDir.length() != 0) {
            if(!args.contains("-supposedJVM")) {
                args.addElement("-supposedJVM");
                args.addElement(formatArg(x_supposedDir));
            }
        }
    }
    
    // suggest a temp directory to the native program
    public void setSupposedTmpDir(String x_supposedDir) {
        if(x_supposedDir != null && x_supposedDir.length() != 0) {
            if(!args.contains("-supposedTmp")) {
                args.addElement("-supposedTmp");
                args.addElement(formatArg(x_supposedDir));
            }
        }
    }

    // Ask the native program for the temp dir
    public void needTmpDir()  {
        if(!args.contains("-tmpdir"))
            args.addElement("-tmpdir");
    }

    /**
     * the method [findPreviousInstall(version)] will add somes variables to gather information
     * about a previous install of [version]
     */
    public void findPreviousInstall(String version) {
        if(!args.contains("-findInstall")) {
            args.addElement("-findInstall");
            args.addElement(formatArg(version));
        }
    }

    /**
     * store a variable name, the value of the variable will be gathered
     */
    public void needEnvVar(String name) {
        if(!envVars.contains(name))
            envVars.addElement(name);
    }

    /**
     * 
     * @see com.lanvebex.portallauncher.webstarter.JVMInstall
     * @return a JVMInstall or null if no JVM were find
     */
    public JVMInstall getJVMInstall(){
        String jvmexe = getInfo("jvmexe");
        String jvmclasses = getInfo("jvmclasses");
        String javapath = getInfo("javapath");
        String javaexefile = getInfo("javaexefile");
        
        if(jvmexe == null || jvmclasses == null)
            return null;
        
        JVMInstall jvm = new JVMInstall();
        
        jvm.exe = jvmexe;
        jvm.classes = jvmclasses;

        String jvmversion = getInfo("jvmversion");
        jvm.version = jvmversion;
        if(jvmversion != null
                    && jvmversion.equals("-1")) {
            // version "-1" is the MS VM
            jvm.vm_id = JVMInstall.VM_MS;
        }
        jvm.javapath = javapath;
        jvm.javaexefile = javaexefile;
        return jvm;
    }

    /**
     * get the tmpdir (valid only if ask with needTmpDir())
     * @see com.lanvebex.portallauncher.webstarter.InfoGatherer#needTmpDir
     */
    public String getTmpDir() {
       return getInfo("tmpdir");
    }

	
    /**
     * get the value of the env var name 
     * @see com.lanvebex.portallauncher.webstarter.InfoGatherer#needEnvVar(String)
     *
     */
    public String getEnvVar(String name) {
        return getInfo("env " + name);
    }

    /**
     * get the value of the previous Install parameter 
     * @see com.lanvebex.portallauncher.webstarter.InfoGatherer#findPreviousInstall(String)
     *
     */
    public String getPreviousInstallParam(String param) {
        return getInfo("previous " + param);
    }

    /////////////////////
    // private
    /////////////////////
    private Properties infoProgProperties;
    //the Properties storing the result of the InfoGatherer program

    /**
     * retrieve one of the Properties that has been returned in the File by the
     * InfoGatherer program
     */
    private String getInfo(String propertyName) {
        if(infoProgProperties == null)
            gatherInfo();
        return infoProgProperties == null ? null : ((String)infoProgProperties.get(propertyName));
    }

    /**
     * @return the path of the native InfoGatherer executable
     */
    public String getGathererLocation() {
        if(infoProgProperties == null)
            gatherInfo();
        if(exeFile == null)
            return null;
        return exeFile.getPath();
    }
    
    /**
     * fill the variable [infoProgProperties] by executing the native InfoGatherer program with
     * the good arguments
     */
    private void gatherInfo() {
        // copy the Vector to add somes arguments temporarly
        Vector infoProgArgs = (Vector) args.clone();
        int i;
        for(i=0;i<envVars.size();i++) {
            infoProgArgs.addElement("-getenv");
            infoProgArgs.addElement(envVars.elementAt(i));
        }
        if(infoProgArgs.size()>0) {
            String[] args = new String[infoProgArgs.size()];
            infoProgArgs.copyInto(args);
            infoProgProperties = getPropertiesFromInfoProg(args);
        }
    }

    /**
    * make the cleanup needed after this class was used
    */
    public void cleanup() {
        if(destDir != null)
            Services.deleteDir(destDir);
        downloadStatus = ST_NO; // reset download var for next initialize(String,String)
        exeFile = null;
        infoProgProperties = null; // force to recompute properties
    }

    
    public Properties getPropertiesFromInfoProg(String args[]) {
        Properties ppties = new Properties();

        if(downloadStatus == ST_NO)
            downloadInfoProg(exeSourceUrl,destFileName);
        if(downloadStatus == ST_ERROR) {
            // we couldn't download the InfoGatherer so return an
            // empty Properties
            return ppties;
        }
        
            File statusFile = SecurityCalls.getInstance().newFile(destDir,"infos.properties");
            String cmd[] = new String[args.length+3];
            cmd[0] = formatArg(exeFile.getPath());
            cmd[1] = "-out";
            cmd[2] = formatArg(statusFile.getPath());
            System.arraycopy(args,0,cmd,3,args.length);

            Services.executeCommand(cmd,true,true);
            readInfoFile(statusFile,ppties);
    

        return ppties;
    }

    private void downloadInfoProg(String exeSourceUrl,String destFileName) {
        downloadStatus = ST_ERROR;

        String tempDirName = ".preinst";
        String jvmTempDir = SecurityCalls.getInstance().getSystemProperty("user.home");
	String jvmUserName = SecurityCalls.getInstance().getSystemProperty("user.name");
	String jvmUserDir = SecurityCalls.getInstance().getSystemProperty("user.dir"); // its parent is tried last on Windows
	if((jvmUserName != null)&& (!jvmUserName.equals(""))){
	    tempDirName += "_" + jvmUserName;
	}
	String tempDirs[] = null;
        if (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS) {
	    if (jvmUserDir != null && jvmUserDir.length() > 0) {
		int lastIndex = jvmUserDir.lastIndexOf(File.separator);
		if (lastIndex > 0) {
		    jvmUserDir = jvmUserDir.substring(0, lastIndex);
		}
		tempDirs = new String[] {
		    jvmTempDir,
		    "C:\\TEMP",
		    "C:\\TMP",
		    "C:",
		    jvmUserDir
		};
	    } else {
		tempDirs = new String[] {
		    jvmTempDir,
		    "C:\\TEMP",
		    "C:\\TMP",
		    "C:"
		};
	    }
	} else {
            tempDirs = new String[] {
                jvmTempDir,
                "/tmp"
            };
	}

	for (int i = 0; i < tempDirs.length; ++i) {
	    String curDestDirPath = tempDirs[i] + File.separator + tempDirName;

            destDir = SecurityCalls.getInstance().newFile(curDestDirPath);
            if (destDir == null || ! (destDir.exists() || destDir.mkdir())) {
                Services.trace("Couldn't create temp dir [" + curDestDirPath + "] -> skip");
                destDir = null;
                continue;
            }

            // perform an actual file write to test for write rights on the file
            File testFile = SecurityCalls.getInstance().newFile(destDir, "write.test");
            OutputStream os = null;
            try{
                os = SecurityCalls.getInstance().newFileOutputStream(testFile);
                Date d = new Date();
                String s = "test file written on " + d;
                os.write(s.getBytes());
                os.close();
            } catch (Exception _e) {
                Services.trace("[" + curDestDirPath + "] is not writable -> skip");
                destDir = null;
                try {
                    os.close();
                } catch (Exception _e2) {
                }
                continue;
            }
            // A folder that another user made is skipped: what it holds could be replaced before
            // it runs.
            try {
                if (!Files.getOwner(Paths.get(destDir.getPath())).equals(Files.getOwner(Paths.get(testFile.getPath()))))
                    throw new IOException("owned by another user");
            } catch (IOException _e) {
                Services.trace("[" + curDestDirPath + "] is another user's -> skip");
                destDir = null;
                continue;
            }
            break;
	}

	if (destDir == null) {
	    Services.trace("Couldn't find any temp dir");
	    return;
	}

        if (dllSourceURLVect != null && dllDestNameVect != null) {
	    int dllCount = dllSourceURLVect.size();
	    for (int i = 0; i < dllCount; ++i) {
		dllFile = SecurityCalls.getInstance().newFile(destDir,(String)dllDestNameVect.elementAt(i)); // put the dll in the package dir
		String dllURL = (String) dllSourceURLVect.elementAt(i);
		Services.trace("downloading " + dllURL 
			       + " to " + dllFile.getPath() + "...");
		if(!Services.downloadHTTP(dllURL,dllFile)) {
		    Services.trace("Couldn't download [" + dllURL + "]");
		    return;
		}	
	    }
	}

        exeFile = SecurityCalls.getInstance().newFile(destDir,destFileName);
        Services.getInstance();
        Services.trace("downloading " + exeSourceUrl 
                    + " to " + exeFile.getPath()
                    + " ...");
        if(!Services.downloadHTTP(exeSourceUrl,exeFile)) {
            Services.trace("Couldn't download [" + exeSourceUrl + "]");
            return;
        }

        if(!Services.makeExecutable(exeFile,false))
            Services.trace("Couldn't make [" + exeFile.getPath() + "] executable.");
        downloadStatus = ST_OK;

    }

    private String formatArg(String arg) {
	if (arg == null) {
	    arg = "";
	}
        if (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS) {
            // for Windows "text" are passed to the program differently
            return "\"" + arg + "\"";
        }else{
            return arg;
        }
    }

    public boolean registerShadowInstall (String version,String entryPoint) {	
	if (SecurityCalls.getInstance().getOsType() != SecurityCalls.OSTYPE_WINDOWS) {
	    return false;
	}
	if (downloadStatus == ST_NO) {
	    downloadInfoProg(exeSourceUrl, destFileName);
	}
	if (downloadStatus == ST_ERROR) {
	    return false;
	}


	String[] cmd = {
	    formatArg(exeFile.getPath()),
	    "-register",
	    formatArg(version),
	    "shadow", // install mode
	    formatArg(entryPoint),
	    "0", // desktop shortcut
	    "0" // programs shortcut
	};
	
	return Services.executeCommand(cmd, true, true);
    }

    public boolean registerOfficialInstall (String version,
                                            String entryPoint, 
                                            boolean desktopShortcut, 
                                            boolean programsShortcut,
                                            String shortcutName,
                                            String shortcutTarget,
                                            String shortcutIcon
                                            ) {
	if (SecurityCalls.getInstance().getOsType() != SecurityCalls.OSTYPE_WINDOWS) {
	    return false;
	}
	if (downloadStatus == ST_NO) {
	    downloadInfoProg(exeSourceUrl, destFileName);
	}
	if (downloadStatus == ST_ERROR) {
	    return false;
	}

        Vector cmdVect = new Vector();
        cmdVect.addElement(formatArg(exeFile.getPath()));
	cmdVect.addElement("-register");
	cmdVect.addElement(formatArg(version));
	cmdVect.addElement("install"); // install mode
	cmdVect.addElement(formatArg(entryPoint));
	cmdVect.addElement(desktopShortcut ? "1" : "0");
        cmdVect.addElement(programsShortcut ? "1" : "0");
        if (desktopShortcut || programsShortcut) {
            cmdVect.addElement(formatArg(shortcutName));
            cmdVect.addElement(formatArg(shortcutTarget));
            cmdVect.addElement(formatArg(shortcutIcon));
        }

        String[] cmd = new String[cmdVect.size()];
        cmdVect.copyInto(cmd);
	
	return Services.executeCommand(cmd, true, true);
    }

    public boolean createShortcut (String shortcutLocation,
                                   String iconTarget,
                                   String comment,
                                   String iconLocation,
                                   String workingDir
                                   ) {
	if (SecurityCalls.getInstance().getOsType() != SecurityCalls.OSTYPE_WINDOWS) {
	    return false;
	}

        if (shortcutLocation == null || iconTarget == null) {
            return false;
        }

	if (downloadStatus == ST_NO) {
	    downloadInfoProg(exeSourceUrl, destFileName);
	}
	if (downloadStatus == ST_ERROR) {
	    return false;
	}


	String[] cmd = {
	    formatArg(exeFile.getPath()),
	    "-createShortcut",
	    formatArg(shortcutLocation),
	    formatArg(iconTarget),
            formatArg(comment),
            formatArg(iconLocation),
            formatArg(workingDir)
	};
	
	return Services.executeCommand(cmd, true, true);
    }
    

    private static String[] readArgVal(InputStream is) throws IOException {
	StringBuffer arg = new StringBuffer(64);
	int curb;
	while ((curb = is.read()) > 0) {
	    if (curb == '=')
		return new String[] { arg.toString(), readVal(is) };
	    else if (curb == 10) // lf
		return null;
	    arg.append((char) curb);
	}
	throw new IOException("End of steam");
    }

    private static String readVal(InputStream is) throws IOException {
	StringBuffer val = new StringBuffer(64);
	int curb;
	while ((curb = is.read()) > 0) {
	    if (curb == 13) { // windows cr
		is.read(); // skip the lf
		return val.toString();
	    } else if (curb == 10) {
		return val.toString();
	    }
	    val.append((char) curb);
	}
	throw new IOException("End of steam");
    }
    
    public static boolean readInfoFile(File file, Properties tab) {
	InputStream is = null;
	try {
	    is = SecurityCalls.getInstance().newFileInputStream(file);
	} catch (IOException e) {
	    Services.trace("error while reading Info file [" 
			    + file + "]:");
	    e.printStackTrace();
	    // file does not exist or unreadable
	    return false;
	}
	try {
	    while (true) {
		String[] argVal = readArgVal(is);
		if (argVal != null)
		    tab.put(argVal[0], argVal[1]);
	    }
	} catch (IOException e) {
	}
	try {
	    is.close();
	}catch (Exception e){}
	return true;
    }

    protected void finalize() throws Throwable {
      com.lanvebex.portallauncher.webstarter.util.Services.trace("InfoGatherer.finalize()");
      super.finalize();
    }   

    /**
    * to be called on parameters
    **/
    public void parseForVars(String param) {
        if(param == null)
            return;
        
        int start=0; // the start index of the parameter
        int end; // the end index of the parameter

        while( (start=param.indexOf('%',start)) >= 0) {
            end = param.indexOf('%', start+1);
            if(end < 0) {
                Services.trace("ERROR: a variable is not closed"
                        + " in parameter [" + param + "]"); 
                return;
            }

            String varName = param.substring(start+1,end);
            needEnvVar(varName);
            start = end+1;
        }
    }

    /**
    * must only be used on parameters parsed before with [parseForVars(String)]
    **/
    public String replaceEnvVar(String str) {
        if(str == null)
            return null;
        String ret = "";
        int start;
        int end;
        int i=0;
        start=0;

        while( (start=str.indexOf('%',i)) >= 0) {
            end = str.indexOf('%', start+1);
            if(end < 0) {
                Services.trace("ERROR: replaceEnvVar("
                            + str 
                            + "): a variable is not closed"); 
                return null;
            }

            String varName = str.substring(start+1,end);
            String varValue = getEnvVar(varName);
            if(varValue == null) {
                Services.trace("ERROR: replaceEnvVar("
                            + str 
                            + "): variable ["
                            + varName
                            + "] is NULL"); 
                return null;
            }
            ret += str.substring(i,start) + varValue;
            i = end+1;
        }
        
        ret += str.substring(i);

        if(SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS)
            ret =  ret.replace('/','\\');
        return ret;

    }

}
