/*
 * Starts the client applet in stages and shows an install panel when a stage fails. The
 * constructor loads startup.properties through CodeBases and fetches the localized messages.
 * init() must run next: it refuses to go on if the properties failed, then getBrowserStuffState()
 * checks the native install and creates the BrowserStuff that later steps need. getTrueApplet()
 * comes last: findDSARApplet loads the DSARs or archives, publishes a class loader and loads
 * either the applet Panel or a main class. The canNotInstall flag, set on full disk or corrupt
 * DSARs, makes the install panel show a plain message instead of an OK button that leads to
 * gotoReinstallPage.
 */
package com.lanvebex.catweb.dsarstartup;

import java.awt.event.ActionListener;

class DSARInitializer implements ActionListener {


    /**
     * Returned by getLocalVersion when the native properties are absent or unreadable, so
     * hasToReinstall sees a mismatch with the network version.
     */
    private static String NO_NATIVE_VERSION = "VINEXISTENT";


    /////////////////////////////////////////////////////////////////////////
    //                                                                     //
    //                    Attributs pour Init                              //
    //                                                                     //
    /////////////////////////////////////////////////////////////////////////


    // Applet a amorcer.
    private DSARStartup2 applet = null;

    // l'applet en DSAR
    private java.awt.Panel dsarApplet = null;
    /**
     * Filled instead of dsarApplet when DSARStartup.mainClass is set; getTrueApplet then returns
     * this Class.
     */
    private Class dsarMain = null;


    // Les messages d'erreur:
    private String CATWEB_INSTALL,
                   CHANGE_VERSION,
                   BAD_PLUGIN,
                   NEVER_INSTALLED,
                   NO_CERTIFICATE,
                   NO_FREE_SPACE,
                   NO_CONTINUE,
                   CORRUPTED_DSAR;


    // Instancie le browser stuff adapte au navigator.
    private BrowserStuff browserStuff;
    /**
     * Set by getTrueApplet just before findDSARApplet reads it; "DSAR" or "JAR" here selects the
     * archive path.
     */
    private String dsarPackageName;
    private String dsarAppletName;


    // Flag pour signaler qu'il ne faut pas reessayer d'installer,
    // car cela ne donnera rien (probleme de place disque, ...)
    private boolean canNotInstall = false;


    /**
     * Fallback store for getStartupProperty: an applet parameter of the same name always wins.
     */
    private java.util.Properties startupProps =  new java.util.Properties();


    // Utilisee dans init pour verifier si on peut initialiser...
    private boolean _startupPropsLoaded = false;


    /**
     *              C'est par cette classe qu'on tente d'initialiser.
     */
    DSARInitializer(DSARStartup2 _applet) {
        applet = _applet;

        // On failure the message fields stay unset and the constructor stops here; init() later
        // refuses to continue because _startupPropsLoaded is false.
        if (!loadStartupProperties()) {
            return;
        }

        Language.init();

        CATWEB_INSTALL  = StartupLanguage.getString("CW_Install");
        CHANGE_VERSION  = StartupLanguage.getString("Change_Version");
        BAD_PLUGIN      = StartupLanguage.getString("Bad_Plugin");
        NEVER_INSTALLED = StartupLanguage.getString("Never_Installed");
        NO_CERTIFICATE  = StartupLanguage.getString("No_Certificate");
        NO_CONTINUE     = StartupLanguage.getString("No_Continue");
        NO_FREE_SPACE   = StartupLanguage.getString("No_Free_Space");
        CORRUPTED_DSAR  = StartupLanguage.getString("Corrupted_Dsar");
    }


    /////////////////////////////////////////////////////////////////////////
    //                                                                     //
    //                    Methodes utilitaires                             //
    //                                                                     //
    /////////////////////////////////////////////////////////////////////////


    /**
     * Va chercher la page d'installation du dsar.
     */
    public void gotoReinstallPage() {
        java.applet.AppletContext appletContext = applet.getAppletContext();
        java.net.URL codeBase = applet.getCodeBase();
        String protocol = codeBase.getProtocol();
        String host = codeBase.getHost();
        String file = codeBase.getFile();

        // The trailing slash is dropped first so "/java" can match: a codebase file
        // "/portal/java/" becomes "/portal/java" and then "/portal".
        if (file.endsWith("/")) {
            file = file.substring(0, file.length() - 1);
        }

        if (file.endsWith("/java")) {
            file = file.substring(0, file.length() - 5);
        } else {
            // Any codebase not ending in "/java" falls back to this fixed path.
            file = "/enovia_portal";
        }

        int port = codeBase.getPort();

        try {
            String ext = Language.getTwoDigits();
            // Mac browsers always get "installMacCA_en.html", whatever the language; others get
            // "install_" plus Language.getTwoDigits(). browserStuff is null when
            // getBrowserStuffState failed before creating it, which takes the non-Mac branch.
            String installHTML = (browserStuff != null && browserStuff.isItMac()) ? "MacCA" + "_" + "en" : "_" + ext;

            // "_self" replaces the page that holds the applet.
            appletContext.showDocument
                (new java.net.URL(protocol, host, port, file + "/install" + installHTML + ".html"), "_self");
        } catch (java.net.MalformedURLException mue) {
			com.lanvebex.catweb.dsarstartup.DSARTrace.printStackTrace(mue);    
        }
    }


    /**
     *           Affiche la page d'installation du client.
     */
    private void reinstall(String reason) {
        // Adds to the applet without clearing it; callers that must replace existing content go
        // through replaceByReinstall.
        applet.setBackground(new java.awt.Color(128, 128, 128));
        applet.setForeground(new java.awt.Color(0, 0, 0));


        java.awt.GridBagLayout gbl = new java.awt.GridBagLayout();
        applet.setLayout(gbl);

        java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();

        // REMAINDER puts each component on its own row, so the title, the reason and the button or
        // label stack vertically.
        gbc.gridwidth = java.awt.GridBagConstraints.REMAINDER;

        java.awt.Component comp;

        java.awt.Label label = new java.awt.Label(CATWEB_INSTALL);
        gbl.setConstraints(label, gbc);
        applet.add(label);

        label = new java.awt.Label(reason);
        gbl.setConstraints(label, gbc);
        applet.add(label);


        // When a retry cannot help, no button is offered, so the user cannot reach
        // gotoReinstallPage from here.
        if (canNotInstall) {
            // Pas d'installation possible si probleme de place disque ou autre.
            comp = new java.awt.Label(NO_CONTINUE);
        } else {
            java.awt.Button button = new java.awt.Button("OK");
            // A click reaches actionPerformed, which opens the install page.
            button.addActionListener(this);
            comp = button;
        }

        gbl.setConstraints(comp, gbc);
        applet.add(comp);
    }


    private void replaceByReinstall(String reason) {
        applet.removeAll();
        reinstall(reason);
        // Lays the panel out again after removeAll and the new components.
        applet.validateTree();
    }


    /**
     * Scans entries applet.0 to applet.(n-1) for a ".class" equal to appletName and returns the
     * first match's ".dsar" value, or null. Example: applet.number=2 and applet.1.class=X give
     * applet.1.dsar for X.
     */
    private String findDSARs(String appletName) {
        String nbAppletString = getStartupProperty("applet.number");
        int nbApplet = Integer.parseInt(nbAppletString);
        String index;
        String className;

        for (int i = 0; i < nbApplet; i++) {
            index = "applet." + i;
            className = getStartupProperty(index + ".class");

            if (appletName.equals(className)) {
                return getStartupProperty(index + ".dsar");
            }
        }

        return null;
    }




    boolean loadDSARsOldFashion(String appletName, String packageName) {
        // These package names select the archive-based loading in findDSARApplet, so nothing is
        // loaded here.
        if ("DSAR".equals(packageName) || "JAR".equals(packageName)) {
            return false;
        }


        // The applet's own DSAR list comes first with packageName appended after a comma; with no
        // list, packageName alone is used.
        String startupDSars = findDSARs(appletName);
        if (startupDSars == null) {
            startupDSars = packageName;
        } else {
            if (packageName != null) {
                startupDSars = startupDSars + ',' + packageName;
            }
        }

        browserStuff.loadDSAR(startupDSars);

        // evaluate dsars:
        if (!browserStuff.dsarCorrupt) {
            return true;
        }

        // dsars are corrupted:
        canNotInstall = true;
        replaceByReinstall(CORRUPTED_DSAR);

        return false;
    }



    private void findDSARApplet() {

        // Needs browserStuff, so init() must have succeeded before getTrueApplet is called.
        browserStuff.init(getClass());

        if (!loadDSARsOldFashion(dsarAppletName, dsarPackageName)) {
            // The boolean passed on tells the manager whether the package name was "DSAR".
            ArchiveRTVManager.on = true;
            CodeBases codeBases = CodeBases.get();
            ArchiveRTVManager.createFromCodeBases(codeBases.getCodeBases(),
                                "DSAR".equals(dsarPackageName));
        }


        // The loader is created only after the DSARs or archives above are in place.
        java.lang.ClassLoader cl = browserStuff.newClassLoader();

        // Publie le classloader et reveille ceux qui l'attendent.
        DSARStartup2.classLoader = cl;
        // The loader is stored before notifyAll so every thread waiting on LOCK finds it set when
        // it wakes.
        synchronized (DSARStartup2.LOCK) {
            DSARStartup2.LOCK.notifyAll();
        }


        try {
            // With DSARStartup.mainClass set, that class is loaded and kept as a Class; otherwise
            // dsarAppletName is loaded and instantiated as a Panel.
            Class clazz = cl.loadClass(DSARStartup.mainClass == null ? dsarAppletName : DSARStartup.mainClass);

            if (clazz == null) {
                // Probleme: Je ne sais pas quoi faire.
                com.lanvebex.catweb.dsarstartup.DSARTrace.println("A pa trouve classe applet");
                reinstall(BAD_PLUGIN);
            } else {
                if (DSARStartup.mainClass == null) {
                    dsarApplet = (java.awt.Panel) (clazz.newInstance());
                } else {
                    dsarMain = clazz;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Ramene la version du code natif installe.
     * NO_NATIVE_VERSION si le code natif n'est pas la ou si un probleme a ete rencontre.
     */
    private static String getLocalVersion(Class myClass) {
        // The leading slash makes the path absolute from the class loader's root.
        java.io.InputStream is
            = myClass.getResourceAsStream("/com/lanvebex/catweb/vmnative/native.properties");
        if (is == null) {
            return NO_NATIVE_VERSION;
        }

        java.util.Properties props = new java.util.Properties();

        try {
            props.load(is);
            is.close();
            return props.getProperty("vmnative");
		} catch (java.io.IOException ioe) {
			com.lanvebex.catweb.dsarstartup.DSARTrace.printStackTrace(ioe);    
            try {
                is.close();
            } catch (java.io.IOException ioe2) {}
            // The stream is closed on the failure path as well.
            return NO_NATIVE_VERSION;
        }
    }


    private String getStartupProperty(String name) {
        // An applet parameter overrides the same key in startup.properties.
        String ret = applet.getParameter(name);

        if (ret == null) {
            return startupProps.getProperty(name);
        }

        return ret;
    }


    /**
     * Ramene le startup.properties
     */
    private boolean loadStartupProperties() {
        try {
            CodeBases codeBases = CodeBases.get();
            java.io.InputStream ins = codeBases.openStream("startup.properties");
            startupProps.load(ins);
            ins.close();

            // Read by init() to decide whether startup can go on.
            _startupPropsLoaded = true;
		} catch (java.io.IOException ioe) {
			com.lanvebex.catweb.dsarstartup.DSARTrace.printStackTrace(ioe);    
            _startupPropsLoaded = false;
        }

        return _startupPropsLoaded;
    }


    /**
     * Returns the timestamp of the first ".class" entry in PLLbuildLevel.jar, or -2 if there is
     * none or an I/O error occurs.
     */
    private static long getBuildLevelDate(java.net.URL codeBase) {
        try {
            CodeBases codeBases = CodeBases.get();
            java.io.InputStream ins = codeBases.openStream("PLLbuildLevel.jar");

            java.io.BufferedInputStream bins = new java.io.BufferedInputStream(ins);
            java.util.zip.ZipInputStream zis = new java.util.zip.ZipInputStream(bins);

            java.util.zip.ZipEntry ze;
            String name;


            while (true) {
                if ((ze = zis.getNextEntry()) == null) {
                    zis.close();
                    return -2;
                }

                name = ze.getName();

                if (name.endsWith(".class")) {
                    break;
                }
            }


            // ZipEntry.getTime gives -1 when the entry has no time recorded.
            long time = ze.getTime();

            zis.close();

            return time;

        } catch (java.io.IOException ioe) {}

        return -2;
    }


    private static boolean hasToReinstall(java.net.URL codeBase, Class myClass) {
        try {
             CodeBases codeBases = CodeBases.get();
             java.io.InputStream ins = codeBases.openStream("version.properties");

             java.util.Properties props = new java.util.Properties();

             props.load(ins);
             ins.close();

             // Set even for browsers that return early below; e.g. version "R14" and build time
             // 1000 give "R14+1000".
             BrowserStuff.networkVersion = props.getProperty("version") + '+' + getBuildLevelDate(codeBase);

             if (BrowserStuff.getVendor().indexOf("Netscape") == -1) {
                 // Version d'installation, c'est juste pour les navigateurs Netscape
                 // qu'on va verifier le code natif.
                 return false;
             }

             // Netscape only: the network's native version is read for comparison with the local
             // one.
             ins = codeBases.openStream("native.properties");
             props.clear();
             props.load(ins);
             ins.close();

             BrowserStuff.networkNativeVersion = props.getProperty("vmnative");

             // A missing local native.properties yields NO_NATIVE_VERSION, which differs from the
             // network value and forces reinstall.
             return !getLocalVersion(myClass).equals(BrowserStuff.networkNativeVersion);

        } catch (java.io.IOException ioe) {
              com.lanvebex.catweb.dsarstartup.DSARTrace.printStackTrace(ioe);    
        }

        // Any I/O error counts as needing reinstall, which the caller reports as CHANGE_VERSION.
        return true;
    }


    /**
     * Prepare l'instanciation du BrowserStuff.
     */
    public String getBrowserStuffState() {
        // Returns null when everything is ready, otherwise the message to display. Checks run in
        // order: native class present, version, certificate, DLL, disk space; browserStuff exists
        // only once the first two pass.
        Class localClass;
        try {
            // Failure to load this class by any Throwable is taken to mean the native package was
            // never installed.
            localClass = Class.forName("com.lanvebex.catweb.vmnative.dsar.ClassData");
        } catch (Throwable t) {
            return NEVER_INSTALLED;
        }

        if (hasToReinstall(applet.getCodeBase(), localClass)) {
            return CHANGE_VERSION;
        }

        // Cache level: ENABLED by default, DISABLED with nocache=true. A "cache" value of
        // no/readonly/yes overrides this with DISABLED/READONLY/ENABLED; any other value keeps the
        // nocache result.
        boolean hasCache = !"true".equals(getStartupProperty("nocache"));
        byte cacheLevel = (hasCache ? Cache.ENABLED : Cache.DISABLED);

        String cacheString = getStartupProperty("cache");
        if ("no".equals(cacheString)) {
            cacheLevel = Cache.DISABLED;
        }
        if ("readonly".equals(cacheString)) {
            cacheLevel = Cache.READONLY;
        }
        if ("yes".equals(cacheString)) {
            cacheLevel = Cache.ENABLED;
        }

        String dsarMemoryUse = getStartupProperty("dsar.memory.use");
        // Only the exact value "speed" turns on fast memory use; absent or other values leave it
        // off.
        boolean dsarFastMemory = "speed".equals(dsarMemoryUse);

        browserStuff = BrowserStuff.create(applet.getCodeBase(), cacheLevel, dsarFastMemory,
                                           getStartupProperty("cache.location"),
                                           getStartupProperty("dsar.stats"),
                                           getStartupProperty("dsar.dataindex"));

        if (!browserStuff.verifyCertificate()) {
            return NO_CERTIFICATE;
        }

        if (!browserStuff.isDllCorrect()) {
            return BAD_PLUGIN;
        }

        // Loaded only after the DLL check passes and before the space check.
        browserStuff.loadLibrary();

        if (!browserStuff.hasEnoughSpace()) {
            // Makes the install panel show NO_CONTINUE instead of the OK button.
            canNotInstall = true;
            return NO_FREE_SPACE;
        }

        return null;
    }


    /**
     * Returns false either with nothing shown (properties missing) or after adding the install
     * panel; true lets getTrueApplet proceed.
     */
    boolean init() {
        if (!_startupPropsLoaded) {
            com.lanvebex.catweb.dsarstartup.DSARTrace.print("Bad initialization:");
            com.lanvebex.catweb.dsarstartup.DSARTrace.println(NO_CONTINUE);

            System.out.println("ERROR: Startup Properties not loaded.");
            return false;
        }


        String bsState = getBrowserStuffState();

        if (bsState != null) {
            com.lanvebex.catweb.dsarstartup.DSARTrace.print("Bad initialization:");
            com.lanvebex.catweb.dsarstartup.DSARTrace.println(bsState);
            reinstall(bsState);
            return false;
        }

        // Added for CAA RTVs:
        if ("true".equals(getStartupProperty("CAA_RTVS_enabled"))) {
            // Only when CAA_RTVS_enabled is exactly "true" is the environment variable read,
            // through browserStuff.
            String rtvs = browserStuff.getenv("CAA_RTVS");
            if (rtvs == null) {
                System.out.println("WARNING: CAA_RTVS environment variable not set.");
            } else {
                // Pour mieux trouver les classes des RTV CAA:
                CodeBases codeBases = CodeBases.get();
                codeBases.addRTVs(rtvs);
            }
        }

        return true;
    }


    /**
     * Returns the Panel after wiring it to the real applet, the main Class when mainClass is set,
     * or null when loading failed.
     */
    public Object getTrueApplet(String _dsarPackageName, String _dsarAppletName) {
        dsarPackageName = _dsarPackageName;
        dsarAppletName = _dsarAppletName;

        findDSARApplet();

        if (dsarApplet != null) {
            setApplet(dsarApplet, applet);
            return dsarApplet;
        }
        return dsarMain;
    }



    /**
     * Lazily resolved java.applet.Applet class, kept for the reflective lookup in setApplet.
     */
    static Class appletClass;

    static void setApplet(java.awt.Panel falseApplet, java.applet.Applet trueApplet) {
        try {
            Class clazz = falseApplet.getClass();
            // The Panel's class must declare a public setApplet taking exactly java.applet.Applet;
            // otherwise the lookup throws.
            Class classParams[] = { (appletClass == null) ? (appletClass = classForName("java.applet.Applet")) : appletClass };
            java.lang.reflect.Method setApplet = clazz.getMethod("setApplet", classParams);
            Object objectParams[] = { trueApplet };
            setApplet.invoke(falseApplet, objectParams);
        } catch (Exception e) {
            e.printStackTrace();

            // An exception thrown inside setApplet arrives wrapped, so its cause is printed too.
            if (e instanceof java.lang.reflect.InvocationTargetException) {
                java.lang.reflect.InvocationTargetException ite
                        = (java.lang.reflect.InvocationTargetException) e;

                Throwable t = ite.getTargetException();
                if (t != null) {
                    t.printStackTrace();
                }
            }
        }
    }


    /**
     * Only the install panel's OK button registers this listener.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
        gotoReinstallPage();
    }


    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, so it can be used inside an expression.
     */
    static java.lang.Class classForName(String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
