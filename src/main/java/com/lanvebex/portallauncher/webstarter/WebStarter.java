/*
 * Runs as a browser applet: init calls run, which derives the parent of the codebase, checks the
 * certificate and then picks one of two paths by shadowInstallMode. The silent path uses a
 * background thread that forwards URLs to a running portal or installs and launches it; the other
 * path shows the interactive wizard. Both paths read settings through getParameter, which falls
 * back from applet parameters to a server config file, and both end in done. codebase must be set
 * in run before any fallback lookup, because the config file URL is built from it.
 */
package com.lanvebex.portallauncher.webstarter;

import com.lanvebex.catweb.base.net.url.SendURL;
import com.lanvebex.portallauncher.webstarter.util.Language;
import com.lanvebex.portallauncher.webstarter.util.Services;
import com.lanvebex.portallauncher.webstarter.wizard.Wizard;
import com.lanvebex.portallauncher.webstarter.wizard.WizardExitEvent;
import com.lanvebex.portallauncher.webstarter.wizard.WizardExitListener;
import com.lanvebex.portalnative.proxy.ProxyConfiguration;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * WebStarter is an applet bootstrap program. It handles the certificate verification, then either
 * silently installs and launches the portal, or opens the installation wizard.
 */
public class WebStarter extends Applet implements WizardExitListener
{

    /**
     * The URL of the parent of the applet's codebase.
     */
    private String codebase;

    /**
     * Fallback parameters read from the configuration file on the server.
     */
    private Properties config;

    /**
     * Created only in autoStart, so printMessage works only after the silent start path has built
     * the label.
     */
    private Label mainLabel;

    /**
     * Static, so it stays false after the first instance is built while the class remains loaded,
     * and later instances trace false.
     */
    private static boolean initStatic = true;

    /**
     * Constructor - traces its creation.
     */
    public WebStarter()
    {
        Services.trace( "new WebStarter()" );
        Services.trace( "Static initialized = " + initStatic );

        initStatic = false;
    }

    public void init()
    {

        Services.trace( "WebStarter.init()" );

        // run executes synchronously inside init; only the silent path moves its slow work to
        // another thread.
        run();

    }

    public void start()
    {
        Services.trace( "WebStarter.start()" );
    }

    public void stop()
    {
        Services.trace( "WebStarter.stop()" );
    }

    public void destroy()
    {
        Services.trace( "WebStarter.destroy()" );
    }

    /**
     * Verifies the certificate, then starts either the silent installation or the installation wizard,
     * depending on the "shadowInstallMode" parameter.
     */
    public void run()
    {
        Services.trace( "WebStarter.run()" );

        // Initialize the services with the current WebStarter applet.  
        Services.initialize( this );

        codebase = getCodeBase().toString();
        // A codebase ending in webstarter/ becomes webstarter/.., and the else branch adds the
        // missing slash first, so paths appended later, like /installNScertif.html, resolve
        // against the parent directory.
        if ( codebase.endsWith( "/" ) )
        {
            codebase = codebase + ".." ;
        }
        else
        {
            codebase = codebase + "/..";
        }

        // On a failed check the user is sent to the certificate page and run stops before Language
        // is initialized.
        if ( !SecurityCalls.getInstance().verifyCertificate() )
        {
            String installCertifs = codebase + "/installNScertif.html";
            try {
            	URL url = new URL( installCertifs );
            	getAppletContext().showDocument( url );
            } catch (Exception urle) {
                Services.trace( "Exception when navigating to ["  + installCertifs + "]" );
            }
            return;
        }

        // Must come before autoStart or install, both of which fetch messages through Language.
        Language.initialize( this, codebase, getParameter( "locale" ) );

        boolean autoStartMode = getBooleanParam("shadowInstallMode", true);
        
        if (autoStartMode) 
            autoStart ();
        else
            install();
    }

    public void done()
    {
        // A missing end_page_url does nothing, and a malformed URL or failing navigation is
        // silently ignored.
        String endPage = getParameter( "end_page_url" );
        if ( endPage != null )
        {
            try
            {
                URL url = new URL( endPage );
                getAppletContext().showDocument( url );
            }
            catch ( Exception e )
            {
            }
        }

    }

    public void autoStart()
    {
        removeAll();

        // We just mention that we are starting.
        Color bgColor = new Color( 66, 85, 118 );
        setBackground( bgColor );
        mainLabel = new Label();
        mainLabel.setBackground( bgColor );
        Font textFont = new Font( "Dialog", Font.BOLD, 15 );
        mainLabel.setFont( textFont );

        setLayout( new GridBagLayout() );
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets( 5, 10, 5, 10 );
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        add( mainLabel, gbc );
        validate();
        // The install and launch work runs on its own thread so init can return while the label
        // stays visible.
        Thread autoStartThread = new Thread()
        {
            public void run()
            {
                goAutoStart();
            }
        };
        autoStartThread.start ();
    }

    final void goAutoStart()
    {
        Properties portalParams = getPortalParameters();
        String[] urlList = getURLsList();
        // A null list (no URLList) and an empty one (URLList holding only separators) both skip
        // URL forwarding.
        if ( ( urlList != null ) && ( urlList.length > 0 ) )
        {
            Services.trace( "URLs to send..." );
            boolean allowReuseSession = getBooleanParam( "allowReuseSession", false );
            if ( allowReuseSession )
            {
                // Forwarding to an already running session is tried only when allowReuseSession is
                // true; success ends the whole start without installing.
                if ( sendURLsToRunningSession( urlList ) )
                {
                    // It worked: we do not need autoInstall and autoLaunch!
                    Services.trace( " succeeded: done" );

                    done();
                    return;
                }
            }
            Services.trace( " failed: restart ENOVIA Portal with URLs" );
            // Otherwise the URLs travel as launch parameters, so the newly started portal receives
            // them.
            addURLsToParameters( portalParams, urlList );
        }
        boolean allowChooseJVM = getBooleanParam( "allowChooseJVM", true );
        boolean allowChooseInstallDir = getBooleanParam( "allowChooseInstallDir", true );
        String supposedTmpDir = getOSDependantParam( "temp_supposed_location" );
        String allowedJVMsList = getOSDependantParam( "allowed_jvms" );
        String supposedJVM = getOSDependantParam( "jvm_supposed_location" );

        try
        {
            PortalInstallHelper.autoInstallAndLaunch( codebase, portalParams, allowedJVMsList, supposedJVM, allowChooseJVM,
                                           supposedTmpDir, allowChooseInstallDir );
            Services.printMessage( Language.getInstance().getMessage( "starting_portal" ) );
        }
        catch ( JVMNotFoundException e )
        {
            // A missing JVM is reported, and when jvm_download_url is set for this OS or in
            // general, that page opens in a browser window named JVM Download.
            printError( e.getMessage() );
            String downloadJVM = getOSDependantParam( "jvm_download_url" );
            if ( downloadJVM != null )
            {
                try
                {
                    URL downloadURL = new URL( downloadJVM );
                    getAppletContext().showDocument( downloadURL, "JVM Download" );
                }
                catch ( Exception urle )
                {
                }
            }
        }
        catch ( InstallException e )
        {
            printError( e.getMessage() );
        }
        // Reached after success and after either caught exception, so the end page follows in all
        // those cases.
        done();
    }

    public String[] getURLsList()
    {
        String urls = getParameter( "URLList" );
        if ( urls != null )
        {
            Vector listURL = new Vector();
            // StringTokenizer skips empty tokens, so a;;b gives [a, b] and a trailing separator
            // adds no entry.
            StringTokenizer params = new StringTokenizer( urls, ";" );
            while ( params.hasMoreTokens() )
            {
                listURL.addElement( params.nextToken() );
            }
            String[] ret = new String[listURL.size()];
            listURL.copyInto( ret );
            return ret;
        }
        return null;
    }

    public void addURLsToParameters( Properties params, String[] urlsList )
    {
        if ( urlsList.length <= 0 )
            return;
        // For two URLs this stores NbObj=2, then Obj.0.Type=PortalURL with Obj.0.Value holding the
        // first URL, and the same pair under Obj.1 for the second.
        params.put( "NbObj", "" + urlsList.length );
        for ( int i = 0; i < urlsList.length; i++ )
        {
            params.put( "Obj." + i + ".Type", "PortalURL" );
            params.put( "Obj." + i + ".Value", urlsList[i] );
        }
    }

    public boolean sendURLsToRunningSession( String[] urlsList )
    {
        SendURL sendURL = new SendURL();

        // Ports are overridden only when given; a non-numeric URLPort or StartupPort throws
        // NumberFormatException from Integer.parseInt.
        String urlPort = getParameter( "URLPort" );
        if ( urlPort != null )
        {
            sendURL.setURLPort( Integer.parseInt( urlPort ) );
        }

        String startupPort = getParameter( "StartupPort" );
        if ( startupPort != null )
        {
            sendURL.setStartupPort( Integer.parseInt( startupPort ) );
        }

        return sendURL.sendURLsToRunningPortal( urlsList );
    }

    /**
     * Installation program
     */
    public void install()
    {

        // Opens the installation wizard. Pass on relevant parameters.

        removeAll();

        Color bgColor = new Color( 0x05347D );
        setBackground( bgColor );

        boolean allowChooseJVM = getBooleanParam( "allowChooseJVM", true );
        boolean allowChooseInstallDir = getBooleanParam( "allowChooseInstallDir", true );
        // Unlike the silent path, which reads temp_supposed_location, the wizard receives
        // installdir_supposed_location as its directory hint.
        String supposedInstallDirs = getOSDependantParam( "installdir_supposed_location" );
        String allowedJVMsList = getOSDependantParam( "allowed_jvms" );
        String supposedJVM = getOSDependantParam( "jvm_supposed_location" );

        Wizard wiz = PortalInstallHelper.createWizard( codebase, getPortalParameters(), allowedJVMsList, supposedJVM, allowChooseJVM,
                                            supposedInstallDirs, allowChooseInstallDir );
        
        add( wiz );
        validate();
        // This applet, being a WizardExitListener, is passed in so that leaving the wizard reaches
        // wizardExited and then done.
        wiz.run( this );

    }

    public void wizardExited( WizardExitEvent e )
    {
        // Upon exiting the wizard, clear the applet and navigate to the end page.
        removeAll();
        done();
    }

    private Properties getPortalParameters()
    {
        // Keys are added in three stages (tunneling, proxy export, then portalparam.list), so a
        // later stage overwrites an equal key from an earlier one.
        Properties runPpties = new Properties();

        boolean exportProxyConfig = getBooleanParam( "exportProxyConfig", false );
        boolean proxyTraces = getBooleanParam( "portalparam.ProxyTraces", false );

        String tunnelingMode = getParameter( "TunnelingMode" );
        // Tunneling keys are written only for a non-empty TunnelingMode; for mode X the command is
        // looked up as TunnelingCommand.X with the OS suffix, then without it.
        if ( ( tunnelingMode != null ) && ( !tunnelingMode.equals( "" ) ) )
        {
            runPpties.put( "TunnelingMode", tunnelingMode );

            String supposedJVM = getOSDependantParam( "jvm_supposed_location" );
            if ( ( supposedJVM != null ) && ( !supposedJVM.equals( "" ) ) )
                runPpties.put( "TunnelingJVM", supposedJVM );
            
            String tunnelingCommand = getOSDependantParam( "TunnelingCommand." + tunnelingMode );
            if ( ( tunnelingCommand != null ) && ( !tunnelingCommand.equals( "" ) ) )
                runPpties.put( "TunnelingCommand", tunnelingCommand );
            
            boolean tunnelingDebug = getBooleanParam( "TunnelingDebug", false );
            // Always stored as the text true or false, even when TunnelingDebug is absent.
            runPpties.put( "TunnelingDebug", new Boolean(tunnelingDebug).toString() );
                            
            // Every entry of corbaProxy.properties is copied as is and replaces any tunneling key
            // of the same name.
            Properties corbaProperties = Services.getPropertiesFromURL( codebase + "/java/corbaProxy.properties" );                        
            Enumeration enumeration = corbaProperties.propertyNames();
            while ( enumeration.hasMoreElements() )
            {
                    Object obj = enumeration.nextElement();
                            runPpties.put( obj, (String) corbaProperties.get(obj) );
            }
        }

        if ( exportProxyConfig )
        {
            if ( proxyTraces )
            {
                // debugMode is a static field, so this setting outlasts the current call.
                ProxyConfiguration.debugMode = true;
                System.out.println( "Proxy Configuration traces activated" );
            }
            else
                System.out.println( "Proxy Configuration traces not activated" );

            // The proxy settings are written into the same Properties object that is returned to
            // the caller.
            ProxyConfiguration.getInstance().store( runPpties );
        }

        // Non prescribed parameters come from the existence of "portalparam.list" - Passed as a
        // token list separated by ';'
        String paramList = getParameter( "portalparam.list" );
        if ( paramList != null )
        {
            // For portalparam.list=a;b the values of portalparam.a and portalparam.b are stored
            // under the bare names a and b.
            StringTokenizer params = new StringTokenizer( paramList, ";" );
            while ( params.hasMoreTokens() )
            {
                String curParam = params.nextToken();
                String curValue = getParameter( "portalparam." + curParam );
                // A listed name with no value anywhere is left out
                if ( curValue != null )
                    runPpties.put( curParam, curValue );
            }
        }

        return runPpties;
    }

    public String getParameter( String param )
    {
        System.out.println( "getParameter("+param+")" );
        // Applet parameters win; the server config is consulted only when one is missing, and it
        // is loaded on first need and cached in config for all later lookups.
        String val = super.getParameter( param );
        if ( val != null )
            return val;
        if ( config == null )
        {
            config = Services.getPropertiesFromURL( codebase + "/webstarter/config.properties" );
        }
        return config.getProperty( param );
    }

    public boolean getBooleanParam( String param, boolean dflt )
    {
        String val = getParameter( param );
        if ( val != null )
        {
            // The check ignores case, so TRUE counts as true, while any other present value such
            // as yes yields false rather than the default.
            return val.toLowerCase().equals( "true" );
        }
        return dflt;
    }
    
    /**
     * Gets a property that depends on the operating system. If the value suffixed with the operating
     * system does not exist, gets the value disregarding the suffix.
     * @param name the name for which we seek the value.
     */
    public String getOSDependantParam( String name )
    {
        // For allowed_jvms this first tries allowed_jvms with the suffix from getDSOs, then plain
        // allowed_jvms; each try also falls back to the config file.
        String val = getParameter( name + "." + SecurityCalls.getInstance().getDSOs() );
        if ( val == null ) val = getParameter( name );
        return val;
    }

    public void printMessage( String mess )
    {

        Color textColor = Color.white;
        mainLabel.setForeground( textColor );
        mainLabel.setText( mess );

        validate();
    }

    public void printError( String mess )
    {
        // Errors go through Services rather than the label, so they do not depend on mainLabel.
        Services.printAckMessage( Services.ERROR_MESSAGE, mess );
    }

}
