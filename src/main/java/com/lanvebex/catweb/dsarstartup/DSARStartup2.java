/*
 * A launcher that runs either as a browser applet or, through main, as a standalone program, and
 * swaps in a separately loaded plug panel or plug main class. In init, instance number 1 builds
 * the code bases and the shared DSARInitializer and sets the running mode. Later instances wait on
 * LOCK while classLoader is null. Each instance then shows a waiting panel and calls run, either
 * on a loading thread or directly when MainClass is set. run obtains the plug, invokes its
 * lifecycle methods by reflection and replaces the waiting labels with it. The static fields LOCK,
 * classLoader, mainClass, dsarInitializer and frame are shared by every instance.
 */
package com.lanvebex.catweb.dsarstartup;

import com.lanvebex.catweb.base.util.CorbaClientProxyInit;
import com.lanvebex.catweb.runmode.RunningMode;
import com.lanvebex.portalnative.proxy.ProxyConfiguration;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import sun.net.www.http.HttpClient;

/******************************************************************/
/** 
 * DS Applet Run time (DSAR): 
 *     Main Applet Which accept standard Applet Tag
 * and load Dassault Systemes Applet with some specific properties
 * 
 */
public class DSARStartup2
extends Applet implements Runnable
{

	/**
	 Main frame in application mode
	 */
	private static Frame frame;


	/**
	 * Set to true only when the first instance's initializer fails; instances woken from LOCK
	 * check it and leave init without building a waiting panel or loading anything.
	 */
	private static boolean notInitialized = false;

	/******************************************************************/
	/** 
	 * Not null if running On
	 */
	private Thread loadingThread;

	/******************************************************************/
	/** 
	 * The PLUG class name provided by the parameter {@code applet}
	 */
	private String dsarAppletName; 

	/******************************************************************/
	/** 
	 * applet's codeBase within main
	 */
	private URL applicationCodeBase = null;

	/******************************************************************/
	/** getDocumentBase
	 * applet's documentBase within main
	 */
	private URL applicationDocumentBase = null;

	/******************************************************************/
	/** 
	 * The PLUG to be displayed
	 */
	private Panel dsarApplet = null;

	/******************************************************************/
	/** 
	 * Main class of the PLUG when run on stand alone mode
	 */
	private Class dsarMain = null;

	/******************************************************************/
	/** 
	 * java-client only : all environment properties 
	 */
	private Properties properties;

	/**
	 * Background of the frame and of this panel once the plug replaces the waiting panel;
	 * published plugs override it in doInitApplet.
	 */
	private static Color BACKGROUND = new Color( 180, 194, 216);

	/**
	 * Created only by instance number 1 in init; run in later instances calls loadDSARsOldFashion
	 * on it, so they rely on the first instance's init having run.
	 */
	private static DSARInitializer dsarInitializer;

	/******************************************************************/
	/** 
	 * by default applet is in true applet mode, in {@code main} it is false
	 */
	private boolean trueApplet = true;

	/**
	 * Set by main when the hostName property equals "NONE"; it selects running mode 3 instead of 2
	 * and stops run from packing and showing the frame.
	 */
	private boolean nomadMode = false;

	/**
	 * Set to true by main2 before it calls main; it selects the trace source, the waiting and
	 * error frames, the running mode and the centering of the frame.
	 */
	public static boolean APPLICATION_MODE = false;

	/******************************************************************/
	/** 
	 * Total number of applet
	 */
	private static int nStartups = 0;

	/**
	 * One-based sequence number of this instance; number 1 initialises the shared state and every
	 * later number waits for it.
	 */
	private int nStartup;

	/******************************************************************/
	/** 
	 * The code base to be used
	 */
	private CodeBases codeBases;

	/**
	 * Incrementing and copying under LOCK gives concurrently built instances distinct numbers; the
	 * trace reads nStartups outside the lock, so it can show a count already raised by another
	 * instance.
	 */
	public DSARStartup2()
	{
		synchronized( LOCK )
		{
			nStartups++;
			nStartup = nStartups;
		}

		DSARTrace.println( "nStartups=" + nStartups );
	}

	/******************************************************************/
	/** 
	 * Used in Applet Information dialog box
	 */
	public String [][] getParameterInfo()
	{
		return null;
	}

	/******************************************************************/
	/** 
	 * Indicates whether the applet is a published one
	 * (its class name contains "PublishedApplet")
	 */
	protected boolean isPublishedApplet()
	{
		// dsarAppletName is read from the "applet" parameter in init, so this throws a
		// NullPointerException if called before init has set it.
		return dsarAppletName.indexOf( "PublishedApplet" ) != -1;
	}

	public AudioClip getAudioClip( URL url )
	{
		// With no applet context, for example when BrowserStuff returns none, no clip is fetched
		// and null is returned instead of delegating.
		if( getAppletContext() == null )
			return null;
		else
			return super.getAudioClip( url );
	}

	public URL getCodeBase()
	{
		// main fills applicationCodeBase in application mode, so the applet stub is consulted only
		// in the browser, where the field stays null.
		return applicationCodeBase==null ? super.getCodeBase() : applicationCodeBase;
	}

	/******************************************************************/
	/** 
	 * It differs from codeBase in application mode
	 */
	public URL getDocumentBase()
	{
		URL url = applicationDocumentBase==null ? super.getDocumentBase() : applicationDocumentBase;
		DSARTrace.println("DSARStartup: getDocumentBase=["+url+']');
		return url;
	}

	public AppletContext getAppletContext()
	{
		// main sets trueApplet to false, so a standalone run takes its context from the
		// BrowserStuff singleton instead of the applet stub.
		if( trueApplet )
			return super.getAppletContext();
		else
		{
			BrowserStuff bs = BrowserStuff.get();
			return bs.getAppletContext();
		}
	}

	/**
	 * Using REMAINDER as gridwidth puts each label on its own row, stacking the two messages;
	 * doInitApplet removes them with removeAll once the plug is ready.
	 */
	private void buildWaitingPanel()
	{
		setBackground(new java.awt.Color(128, 128, 128));
		setForeground(new java.awt.Color(0, 0, 0));

		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		Label label = new Label( StartupLanguage.getString( "Starting" ) );
		gbl.setConstraints(label, gbc);
		add(label);

		label = new Label( StartupLanguage.getString( "PleaseWait" ) );
		gbl.setConstraints(label, gbc);
		add(label);

		requestFocus();
	}

	/******************************************************************/
	/**
	 *  checks/initialize some environment properties
	 */
	public void init()
	{
		// In application mode the trace flag was already read from the system properties by main.
		if( ! APPLICATION_MODE )
		{
			String activeDSARTrace = getParameter( "DSARTrace" );
			if( activeDSARTrace != null && activeDSARTrace.toLowerCase().equals( "true" ) ) 
				DSARTrace.on = true;
		}

		if( nStartup == 1 ) // first startup initializes the DSAR
		{
			// Built from the code base and the RTVs parameter; in application mode main defaults
			// RTVs to java.class.path when it is absent.
			codeBases = CodeBases.create( getCodeBase(),
					getParameter( "RTVs" ) );

			if(APPLICATION_MODE) 
				WaitingFrame.start();


			dsarInitializer = new DSARInitializer(this);

			// On failure, notifyAll wakes every instance waiting on LOCK so it can see
			// notInitialized and return, rather than wait forever.
			if( ! dsarInitializer.init() )
			{
				DSARTrace.println( "Unable to initialize" );
				notInitialized = true;
				synchronized (LOCK) {
					LOCK.notifyAll();
				}

				if(APPLICATION_MODE) ErrorFrame.start( "ERROR", "Cannot contact server" );
				return;
			}

			// Running mode is 3 for a nomad application, 2 for any other application and 4 in a
			// browser.
			if( APPLICATION_MODE) 
			{
				if( nomadMode )
					RunningMode.RUNNING_MODE = 3;
				else
					RunningMode.RUNNING_MODE = 2;
			}
			else
				RunningMode.RUNNING_MODE = 4;
		}
		else if ( classLoader == null ) // subsequent startups wait for the first one
		{
			// classLoader is checked again under LOCK so the test and the wait happen atomically.
			// An interrupted wait is ignored and init goes on.
			synchronized (LOCK) {
				if (  classLoader == null ) 
				{
					try {
						DSARTrace.println( " nb "+  nStartup + " waiting..." );
						LOCK.wait();
						DSARTrace.println( " nb "+  nStartup + " waiting done." );
					}
					catch (InterruptedException ie) {}
				}
			}

			if( notInitialized ) return;
		}


		dsarAppletName = getParameter("applet");

		buildWaitingPanel();

		// Marks that init has run so that the start call that follows only clears the flag; run
		// starts the plug itself. On later stop/start cycles the flag is false and start forwards
		// to the plug.
		oneStartMade = true;

		// Without MainClass the plug loads on its own thread named DSARStartup-n. With MainClass,
		// run executes in the caller's thread, so the plug's main runs inside main's call to init.
		if( mainClass == null )
		{
			loadingThread = new Thread(this,"DSARStartup-"+nStartup);
			loadingThread.start();
		}
		else
		{
			run();
		}

	}


	private boolean oneStartMade = false;

	/******************************************************************/
	/**
	 * Called to start or resume execution of DS PLUG
	 */
	public void start()
	{
		// Trace: init sets oneStartMade to true, and the first start sees it and resets it without
		// calling the plug. A later start, with the plug present and the flag false, calls
		// startApplet.
		if( dsarApplet != null && !oneStartMade )
			startApplet();
		else 
			oneStartMade = false; // set to true in init()
	}

	public void stop()
	{
		if( dsarApplet == null ) return;
		stopApplet();
	}

	/******************************************************************/
	/** Returns the value of a parameter defined in the HTML page calling
	 * the applet. Returns null if the parameter is not defined.
	 * @param parameter name of the parameter to get the value for.
	 * @see java.applet.Applet#getParameter
	 */
	public String getParameter(String parameter)
	{
		String res;
		// An active CORBA redirect makes the two ORB class parameters return fixed class names
		// before any lookup. Otherwise a standalone run reads the system properties that main
		// stored, and a browser run reads the applet tag.
		if(BrowserStuff.get()!= null && BrowserStuff.get().hasCORBARedirect() )
		{
			// Force the OrbixWeb ORB classes when a CORBA redirect is active
			if("org.omg.CORBA.ORBClass".equals( parameter ) )
			{
				return "IE.Iona.OrbixWeb.CORBA.ORB";
			}
			else if("org.omg.CORBA.ORBSingletonClass".equals( parameter ) )
			{
				return "IE.Iona.OrbixWeb.CORBA.singletonORB";
			}
		}

		if( properties != null )
		{
			res = properties.getProperty( parameter );
		}
		else
		{
			res = super.getParameter( parameter );
		}

		return res;
	}

	public void showStatus( String status )
	{
		// A standalone run has no browser status bar, so the status only goes to the trace.
		if( trueApplet )
		{
			super.showStatus( status );
		}
		else
		{
			DSARTrace.print( "Applet status=[" );
			DSARTrace.print( status );
			DSARTrace.println( "]" );
		}
	}

	/******************************************************************/
	/**
	 * Calls the <code>destroy</code> method of DS PLUG
	 */
	public void destroy()
	{
		// A plug still loading has its loading thread stopped, before the plug exists too; run()
		// clears loadingThread once loading succeeds.
		if( loadingThread != null ) loadingThread.stop();

		// Nothing is forwarded when no plug was ever created, for example after a failed or
		// still-running load.
		if( dsarApplet == null )
		{
			return;
		}

		destroyApplet();
	}

	public static void 
	processWonderWallSetting( Properties systemProperties )
	{
		// Three cases. USE_PROXY equal to "false" in any case removes the three proxy properties.
		// USE_PROXY "true", or either proxy host property being set, keeps them and prints them.
		// Anything else removes them. Example: with no USE_PROXY and no host properties, the proxy
		// settings are removed.
		if (systemProperties.getProperty("USE_PROXY") != null && systemProperties.getProperty("USE_PROXY").toLowerCase().equals("false"))
		{
			System.out.println("http.proxySet, http.proxyHost, http.proxyPort unset");
			systemProperties.remove("http.proxySet");
			systemProperties.remove("http.proxyHost");
			systemProperties.remove("http.proxyPort");     	  		
		}
		else if(systemProperties.getProperty("USE_PROXY") != null && systemProperties.getProperty("USE_PROXY").toLowerCase().equals("true") 
				|| systemProperties.getProperty("OrbixWeb.IT_IIOP_PROXY_HOST") != null 
				|| systemProperties.getProperty("OrbixWeb.IT_HTTP_TUNNEL_HOST") != null) 
		{
			System.out.println("http.proxySet=" + systemProperties.getProperty("http.proxySet", "None"));
			System.out.println("http.proxyHost=" + systemProperties.getProperty("http.proxyHost", "None"));
			System.out.println("http.proxyPort" + systemProperties.getProperty("http.proxyPort", "None"));
		}
		else
		{
			System.out.println("http.proxySet, http.proxyHost, http.proxyPort unset");
			systemProperties.remove("http.proxySet");
			systemProperties.remove("http.proxyHost");
			systemProperties.remove("http.proxyPort");     	  		
		}
	}

	public static void main2( String[] args )
	{
		DSARStartup2.APPLICATION_MODE = true;
		main( args );
	}

	private static String [] mainArgs;
	static Object LOCK = new Object();
	static String mainClass = null;
	static ClassLoader classLoader;

	/******************************************************************/
	/**
	 * main method for running as a stand-alone application.
	 */
	public static void
	main( String[]  args )
	{
		// Kept so that invokeMain can pass the same arguments to the plug's main.
		mainArgs = args;

		System.out.println("Standalone Application Java");

		Properties systemProperties = System.getProperties ();

		// The run.properties file is looked for in the config.location directory, or in the
		// working directory when that property is absent. A missing or unreadable file is only
		// reported, and the run continues with the existing system properties.
		String configLocation = systemProperties.getProperty ("config.location");
		File propsFile = null;
		if (configLocation != null) {
			propsFile = 
				new File(configLocation + File.separator + "run.properties");                 
		} else {
			propsFile = new File("run.properties");
		}
		try {
			BufferedInputStream bins 
			= new BufferedInputStream(new FileInputStream(propsFile));
			systemProperties.load (bins);
			bins.close();
			System.out.println("Successfully read properties from [" + propsFile + "]");
		} catch (IOException ioe) {
			System.out.println("Could not read properties from [" + propsFile + "]");
			DSARTrace.println("File run.properties not found. Skipping it.");
		}


		// Proxy pruning happens before setProperties and the HttpClient reset, so the reset sees
		// the final proxy values.
		processWonderWallSetting(systemProperties);
		System.setProperties(systemProperties);

		// HttpClient.resetProperties()  initializes the settings that are statically maintained. 
		HttpClient.resetProperties();

		String disableTunneling = systemProperties.getProperty("noTunneling");

		// The CORBA client proxy is set up unless noTunneling is "true" in any case; an absent
		// property also sets it up.
		if(disableTunneling==null || !disableTunneling.toLowerCase().equals("true"))
		{
			CorbaClientProxyInit ccpi = new CorbaClientProxyInit();

			ccpi.initCorbaClientProxy();
		}

		// Read the proxy configuration properties
		ProxyConfiguration.getInstance();

		// check for debug traces
		String activeDSARTrace = systemProperties.getProperty( "DSARTrace" );

		if( activeDSARTrace != null && activeDSARTrace.toLowerCase().equals( "true" ) ) 
		{
			DSARTrace.on = true;
		}

		// When MainClass is set, no frame is built, and run hands the class it obtains to
		// invokeMain instead of showing a panel.
		mainClass = systemProperties.getProperty( "MainClass" ) ;

		// code base in a Java application
		String codeBase = systemProperties.getProperty( "codebase", "java" );
		// Anything not starting with "http:" is treated as a local path and made absolute with a
		// trailing separator. Example: the default "java" run from /opt/app gives
		// "file:/opt/app/java/". An http code base only gets a trailing slash.
		if( ! codeBase.startsWith( "http:" ) )
		{
			File file = new File( codeBase );

			codeBase = "file:"+file.getAbsolutePath() + File.separatorChar;
		}
		else
		{
			if( ! codeBase.endsWith( "/" ) )
				codeBase = codeBase + '/';
		}

		DSARTrace.println( "Codebase=[" +codeBase+']' );
		DSARStartup2 applet = new DSARStartup2();

		try {
			applet.applicationCodeBase = new URL( codeBase );

			String documentBase = systemProperties.getProperty( "documentbase" ) ;

			// With the default code base this removes "java/": "file:/opt/app/java/" becomes
			// "file:/opt/app/".
			if( documentBase == null )
			{
				// code base without its last five characters
				documentBase = codeBase.substring( 0, codeBase.length() - 5 );
			}

			DSARTrace.println( "DocumentBase=[" + documentBase + ']' );

			applet.applicationDocumentBase = new URL( documentBase );
		} 
		catch ( MalformedURLException mue )
		{
			DSARTrace.printStackTrace( mue );
			// A code base or document base that cannot form a URL ends the process with status 1.
			System.exit( 1 );
		}

		String rtvs = systemProperties.getProperty( "RTVs" );

		// The value is stored in the same Properties object that becomes applet.properties, so
		// init reads it through getParameter.
		if( rtvs == null )
		{
			systemProperties.put( "RTVs", System.getProperty( "java.class.path" ) );
		}

		String slocale = systemProperties.getProperty( "locale" ) ;

		if( slocale!=null )
		{
			// Comma or space separates the fields, and both a language and a country are required;
			// for example "en,US" gives Locale("en","US"). A single token makes the second
			// nextToken throw NoSuchElementException.
			StringTokenizer st = new StringTokenizer( slocale, ", ");

			String language = st.nextToken();
			String country = st.nextToken();

			Locale locale = new Locale( language, country );

			Locale.setDefault( locale );
		}


		// Both fields must be set before init, so that getParameter, getAppletContext and
		// showStatus use the application sources.
		applet.trueApplet = false;
		applet.properties = systemProperties;

		String hostName = systemProperties.getProperty("hostName");

		if( "NONE".equals( hostName ) )
			applet.nomadMode = true;

		// A frame is built only when MainClass is absent; run packs and shows it later, and only
		// for the first, non-nomad instance.
		if( mainClass == null )
		{
			frame = new Frame ();
			frame.setVisible( true );
			frame.setVisible( false );

			frame.setBackground(BACKGROUND);

			if( applet.nomadMode )
				frame.setTitle( "Version nomade" );
			else
			{
				frame.setTitle( "ENOVIA Portal on "+hostName );
			}

			frame.setLayout(new BorderLayout());
			frame.add( applet, "Center");

			frame.addWindowListener( new MainWindowListener() );
		}

		// init and start are called directly, in the order a browser would call them.
		applet.init();

		applet.start();

		DSARTrace.println( "main done." );
	}

	/******************************************************************/
	/** 
	 * Invokes a no-argument method of the DS PLUG
	 */
	private void invokeApplet( String methodName )
	{
		try {
			// Only a public no-argument method is found. Any failure, including a missing method
			// or an exception thrown by the plug, is traced and not rethrown.
			Class clazz = dsarApplet.getClass();
			Class[] classParams = {};
			Method invokeApplet = clazz.getMethod( methodName , classParams );
			Object[] objectParams = {};

			invokeApplet.invoke( dsarApplet, objectParams );
		} catch ( Exception ite ) {
			DSARTrace.print( "Invocation exception for applet method " );
			DSARTrace.println( methodName );
			displayException( ite );
		}
	}

	/******************************************************************/
	/** 
	 * Traces the exception and the targets of invocation exceptions
	 */
	static void displayException( Throwable t )
	{
		// Recurses through InvocationTargetException targets so that the plug's own exception is
		// traced after the reflective wrapper.
		if( t == null ) return;
		DSARTrace.printStackTrace( t );
		if( t instanceof InvocationTargetException )
		{
			InvocationTargetException ite = (InvocationTargetException) t;
			Throwable throwable = ite.getTargetException();
			displayException( throwable );
		}
	}

	protected void initApplet()
	{
		invokeApplet( "init" );
	}

	protected void destroyApplet()
	{
		invokeApplet( "destroy" );
	}

	protected void startApplet()
	{
		invokeApplet( "start" );
	}

	protected void stopApplet()
	{
		invokeApplet( "stop" );
	}

	/******************************************************************/
	/** 
	 * Invokes the static main method of the PLUG main class
	 */
	protected void invokeMain()
	{
		try {
			// The parameter type is taken from mainArgs, so this looks up main(String[]) and
			// passes the arguments main received.
			Class[] classParams = { mainArgs.getClass() };
			Method invokeMain = dsarMain.getMethod( "main" , classParams );
			Object[] objectParams = { mainArgs };

			invokeMain.invoke( invokeMain, objectParams );
		} catch ( Exception e ) {
			displayException( e );
		}
	}

	public void validateTree() {
		// Holds the tree lock so that the direct call from run, which can happen on the loading
		// thread, validates under that lock.
		synchronized( getTreeLock() )
		{
			super.validateTree();
		}
	}

	/**
	 * The plug's init is invoked before it is added. The waiting labels are then removed, and
	 * published plugs get their own background and bounds equal to this panel's current size.
	 */
	private void doInitApplet()
	{
		initApplet();

		removeAll();

		setBackground( BACKGROUND );
		setLayout(new BorderLayout());

		if( isPublishedApplet() )
		{
			setBackground(new Color(253,239,223));
		}

		add(dsarApplet,"Center");

		if( isPublishedApplet() )
		{
			Dimension dimension = getSize();
			dsarApplet.setBounds(0,0,dimension.width,dimension.height);
		} 
	}

	public void run()
	{
		try 
		{
			String dsarPackageName = getParameter( "dsar" ); 

			DSARTrace.print( "dsar=" ); DSARTrace.println( dsarPackageName );
			DSARTrace.print( "applet=" ); DSARTrace.println( dsarAppletName ); 

			// Later instances load the plug class through the shared classLoader, instantiate it
			// with its no-argument constructor and cast it to Panel. The first instance receives
			// either a Class, when MainClass is set, or the Panel itself from the initializer.
			if( nStartup > 1 ) 
			{
				dsarInitializer.loadDSARsOldFashion( dsarAppletName, dsarPackageName );
				Class clazz = classLoader.loadClass( dsarAppletName );
				dsarApplet = (Panel) clazz.newInstance();
				DSARInitializer.setApplet( dsarApplet, this );
			}
			else
			{
				Object object = dsarInitializer.getTrueApplet( dsarPackageName, dsarAppletName );

				// A null object ends run early, but the finally block still closes the waiting
				// frame.
				if( object == null ) return;

				if( mainClass != null )
				{
					dsarMain = (Class) object;
					invokeMain();
					return;
				}
				else
					dsarApplet = (Panel) object;
			}

			// The plug must be initialised and added before it is started, and the tree is
			// validated only after the plug has been added.
			doInitApplet();
			startApplet();

			validateTree();

			// Only the first, non-nomad instance packs and shows the shared frame; later instances
			// leave it as it is.
			if( frame != null && ! nomadMode && nStartup == 1 )
			{
				frame.pack();

				if( APPLICATION_MODE )
				{
					Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
					Dimension winDim = frame.getSize();

					// Centres the window; for example, a 1280x1024 screen and an 800x600 window
					// give (240, 212).
					frame.setLocation((screenDim.width - winDim.width) / 2, (screenDim.height - winDim.height) / 2);
				}

				frame.show();
			}

			loadingThread = null;
			DSARTrace.println( "run done." );
		}
		catch ( Throwable throwable )
		{
			// Any failure while loading or starting the plug is only traced, so init and main
			// carry on.
			DSARTrace.printStackTrace( throwable );
		}
		finally
		{
			// Reached after success, an early return or any Throwable, so the waiting frame is
			// always closed in application mode.
			if(APPLICATION_MODE )
				WaitingFrame.stop();
		}
	}

}
