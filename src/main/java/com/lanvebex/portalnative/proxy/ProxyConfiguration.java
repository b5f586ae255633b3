package com.lanvebex.portalnative.proxy;

import com.lanvebex.portalnative.security.SecurityCalls;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerAccessor;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class defines the proxy configuration.
 * <p>
 * The shared instance is obtained from {@link #getInstance() getInstance}.
 * </p>
 * <p>
 * The proxy configuration can be of three types:
 * <ol>
 * <li><b>Direct mode</b>: no proxy will be used,</li>
 * <li><b>Manual mode</b>: the proxy to use is defined by the URLs to access,</li>
 * <li><b>Auto mode</b>: the proxy to use is defined by a PAC (Proxy
 * AutoConfiguration) file, its URL being provided by the user.</li>
 * </ol>
 * </p>
 * 
 * @see #getInstance()
 * 
 */
public class ProxyConfiguration {
	/**
	 * Proxy configuration mode for direct connection
	 */
	protected final static int DIRECT_MODE = 0;
	/**
	 * Proxy configuration mode for proxy defined manually
	 */
	protected final static int MANUAL_MODE = 1;
	/**
	 * Proxy configuration mode for proxy defined with a PAC file URL
	 */
	protected final static int AUTO_MODE = 2;
	/**
	 * The current mode (direct, manual, or auto)
	 */
	protected int mode = DIRECT_MODE;

	/**
	 * A single instance is kept, there is no reason for having more than one
	 * instance in current VM.
	 */
	private static ProxyConfiguration instance = null;

	/**
	 * An hashtable that indicates which host to use for each protocol in manual
	 * mode.
	 * <p>
	 * The key is the protocol (http, https, ftp, socks, ...); the value is a
	 * {@link Proxy Proxy} object
	 * </p>
	 */
	protected Hashtable protocol2Proxy;

	/**
	 * Entry of the bypass list meaning that hosts of the local domain should
	 * not use any proxy.
	 */
	public final static String LOCAL_DOMAIN = "<local>";

	/**
	 * Entries containing '*' go to the domain list and other entries to the host list; "<local>"
	 * only sets noProxyForLocalDomain.
	 */
	private Vector proxyBypassDomainList;
	private Vector proxyBypassHostList;
	private boolean noProxyForLocalDomain = false;

	/**
	 * The PAC file URL for auto mode
	 */
	protected String automaticScriptURL;

	/**
	 * In manual mode, the proxy host to use for each proxy settings requires a
	 * Proxy object; this cache avoids keeping several Proxy for one proxy
	 * (while they are very small...).
	 */
	private Hashtable proxyCache;

	/**
	 * Indicates whether proxy settings where restored from system properties or
	 * from internal JVM ones. See method {@link #getInstance() getInstance}
	 */
	private static boolean isRestoredFromSystemProperties = false;

	/**
	 * Debug mode flag
	 */
	public static boolean debugMode = false;

	/**
	 * Static, so one owner frame serves every instance.
	 */
	private static Frame parentFrame = null;

	/**
	 * Sets the parent frame of proxy authentication dialogs that can possibly
	 * be displayed.
	 * 
	 * @param iFrame
	 *            the main frame that owns proxy authentication dialogs.
	 * @see java.awt.Frame
	 */
	public static void setParentFrame(Frame iFrame) {
		parentFrame = iFrame;
	}

	/**
	 * Returns the parent frame of proxy authentication dialogs that can
	 * possibly be displayed. May be <b>null</b>, if no parent frame was
	 * explicitly set.
	 * 
	 * @return the main frame that owns proxy authentication dialogs.
	 * @see java.awt.Frame
	 */
	public static Frame getParentFrame() {
		return parentFrame;
	}

	/**
	 * The instance of the class which has to be used
	 * 
	 * @return Returns the instance of the class which has to be used
	 */
	public static ProxyConfiguration getInstance() {
		// no need to create more than one instance for the VM
		// for instance the PAC file won't be read more than once
		if (instance == null) {
			String className = null;
			// The VM id and the java.version.applet property select a subclass by name; any
			// failure to load it falls back to this base class.
			switch (SecurityCalls.getInstance().getVmId()) {
			case SecurityCalls.VM_NETSCAPE:
				// on Netscape
				className = "com.lanvebex.portalnative.proxy.NSProxyConfiguration";
				break;
			case SecurityCalls.VM_MICROSOFT:
				// on IE
				if ("true".equalsIgnoreCase(SecurityCalls.getInstance()
						.getSystemProperty("java.version.applet"))) // looks like
																	// an applet
					className = "com.lanvebex.portalnative.proxy.IEProxyConfiguration";
				else
					className = "com.lanvebex.portalnative.proxy.JVIEWProxyConfiguration";
				break;
			default:
				if ("true".equalsIgnoreCase(SecurityCalls.getInstance()
						.getSystemProperty("java.version.applet"))) {
					// looks like an applet
					className = "com.lanvebex.portalnative.proxy.SUNAppletProxyConfiguration";
				} else {
					className = "com.lanvebex.portalnative.proxy.ProxyConfiguration";
				}
				break;
			}

			if (className != null) {
				try {
					instance = (ProxyConfiguration) Class.forName(className)
							.newInstance();
				} catch (Throwable e) {
					if (debugMode)
						System.out
								.println("ProxyConfiguration.getInstance(): Couldn't instanciate ["
										+ className + "]");
				}
			}
			if (instance == null) {
				instance = new ProxyConfiguration();
			}

			Properties sysPpties = SecurityCalls.getInstance()
					.getSystemProperties();
			// Settings saved under the proxycfg.* system properties take precedence; the
			// per-protocol JVM proxy properties are read only when proxycfg.mode is absent.
			if (instance.restore(sysPpties)) {
				isRestoredFromSystemProperties = true;
				if (debugMode)
					System.out
							.println("ProxyConfiguration restored from SystemProperties: "
									+ instance.toString());
			} else {
				isRestoredFromSystemProperties = false;
				instance.init();
				if (debugMode)
					System.out
							.println("ProxyConfiguration initialized from JVM: "
									+ instance.toString());
			}
			return instance;
		} else {
			return instance;
		}
	}

	/**
	 * @return <b>true</b> if the proxy configuration was restored from system
	 *         properties via {@link #getInstance() getInstance}, <b>false</b>
	 *         otherwise (including if the instance of the proxy configuration
	 *         was never gotten via method
	 *         {@link #getInstance() getInstance}).
	 */
	public boolean isRestoredFromSystemProperties() {
		// The flag is static and is set only by getInstance for the shared instance.
		return isRestoredFromSystemProperties;
	}

	/**
	 * returns a string description of this object
	 * 
	 * @return Returns a string description of this object
	 */
	public String toString() {
		String separator = SecurityCalls.getInstance().getSystemProperty(
				"line.separator");
		StringBuffer sb = new StringBuffer(getClass().getName() + ":"
				+ separator);
		Properties ppties = new Properties();
		this.store(ppties);
		// Properties enumeration follows hashtable order, so the order of lines is not fixed.
		Enumeration enumeration = ppties.propertyNames();
		while (enumeration.hasMoreElements()) {
			String name = (String) enumeration.nextElement();
			String val = ppties.getProperty(name);
			sb
					.append(" . " + name + "=[" + val + "]" + separator);
		}
		return sb.toString();
	}

	/**
	 * Store the current proxy configuration in the specified properties; the
	 * proxy configuration can later be restored by calling
	 * {@link #restore(Properties) restore}.
	 * 
	 * @param ioProperties
	 *            the Properties object where the proxy configuration will be
	 *            stored.
	 */
	public void store(Properties ioProperties) {
		// mode is a bit set: 0 writes "DIRECT", 1 "MANUAL", 2 "AUTO" and 3 "MANUAL|AUTO"; restore
		// parses the same tokens.
		String modeStr = null;
		if (this.mode == DIRECT_MODE) {
			modeStr = "DIRECT";
		}
		if ((this.mode & MANUAL_MODE) != 0) {
			modeStr = (modeStr != null ? (modeStr + "|") : "") + "MANUAL";

			if (this.protocol2Proxy != null) {
				Enumeration enumeration = this.protocol2Proxy.keys();
				while (enumeration.hasMoreElements()) {
					String protocol = (String) enumeration.nextElement();
					Proxy proxy = (Proxy) this.protocol2Proxy.get(protocol);
					String host = proxy.getHost();
					// Proxies with a null host, such as a direct entry, are not written.
					if (host != null) {
						ioProperties.put(PPTY_PREFIX + "." + protocol, host
								+ ":" + proxy.getPort());
					}
				}
			}

			// Each entry gets a leading ';' and the first one is cut at the end: <local> plus host
			// a gives "<local>;a". Domain patterns follow hosts, and restore sorts them back by
			// the '*' test.
			String proxyBypassList = "";
			if (this.noProxyForLocalDomain) {
				proxyBypassList += ";" + LOCAL_DOMAIN;
			}
			if (this.proxyBypassHostList != null) {
				for (int i = 0; i < this.proxyBypassHostList.size(); i++) {
					proxyBypassList += ";"
							+ (String) this.proxyBypassHostList.elementAt(i);
				}
			}
			if (this.proxyBypassDomainList != null) {
				for (int i = 0; i < this.proxyBypassDomainList.size(); i++) {
					proxyBypassList += ";"
							+ (String) this.proxyBypassDomainList.elementAt(i);
				}
			}
			if (proxyBypassList.length() > 0) {
				ioProperties.put(PPTY_PREFIX + "." + PPTY_BYPASSLIST,
						proxyBypassList.substring(1));
			}
		}
		if ((this.mode & AUTO_MODE) != 0) {
			modeStr = (modeStr != null ? (modeStr + "|") : "") + "AUTO";
			ioProperties.put(PPTY_PREFIX + "." + PPTY_PACURL,
					this.automaticScriptURL);
		}
		if (modeStr != null) {
			ioProperties.put(PPTY_PREFIX + "." + PPTY_MODE, modeStr);
		}

	}

	/**
	 * Restore the proxy configuration from the specified properties.
	 * 
	 * @param iProperties
	 *            the Properties object where the proxy configuration is stored.
	 * @return <b>true</b> if the proxy configuration could be restored,
	 *         <b>false</b> otherwise.
	 */
	protected boolean restore(Properties iProperties) {
		String modes = iProperties.getProperty(PPTY_PREFIX + "." + PPTY_MODE);
		if (modes == null) { // nothing written in the properties
			return false;
		}

		// Tokens apply in order: "DIRECT" resets the mode, "MANUAL" and "AUTO" add their bit.
		// Unknown tokens are ignored, yet the method still returns true.
		StringTokenizer stmodes = new StringTokenizer(modes, "|");
		while (stmodes.hasMoreTokens()) {
			String modeVal = stmodes.nextToken();
			if (modeVal.equals("DIRECT")) {
				this.mode = DIRECT_MODE;
			} else if (modeVal.equals("MANUAL")) {
				this.mode |= MANUAL_MODE;
				// Only protocols listed in protocol2PptyNames are read back, from keys
				// proxycfg.<protocol>.
				Enumeration enumeration = protocol2PptyNames.keys();
				while (enumeration.hasMoreElements()) {
					String protocol = (String) enumeration.nextElement();
					String hostAndPort = iProperties
							.getProperty(PPTY_PREFIX + "." + protocol);
					if (hostAndPort != null) {
						addProxyForProtocol(protocol, getProxy(hostAndPort));
					}
				}
				// The bypass lists are replaced, not merged, on each MANUAL token.
				resetProxyBypass();
				String proxyBypassList = iProperties
						.getProperty(PPTY_PREFIX + "." + PPTY_BYPASSLIST);
				if (proxyBypassList != null) {
					StringTokenizer st = new StringTokenizer(proxyBypassList,
							";");
					while (st.hasMoreTokens()) {
						addProxyBypassForHostOrDomain(st.nextToken().trim());
					}
				}
			} else if (modeVal.equals("AUTO")) {
				this.mode |= AUTO_MODE;
				this.automaticScriptURL = iProperties
						.getProperty(PPTY_PREFIX + "." + PPTY_PACURL);
			}
		}
		return true;
	}

	/**
	 * Returns a proxy configuration stored in a Hashtable.
	 * 
	 * @return The proxy configuration stored in a Hashtable.
	 */
	public Hashtable storeToHashtable() {
		Hashtable table = new Hashtable();
		if (this.mode == DIRECT_MODE) {
			// no proxy will be used
			table.put("http.proxySet", "false");
			return table;
		}
		if ((this.mode & AUTO_MODE) != 0) {
			// proxy URL will be given to program
			table.put("autoProxyURL", this.automaticScriptURL);
		}
		// Proxy settings of every known protocol
		Enumeration enumeration = protocol2PptyNames.keys();
		while (enumeration.hasMoreElements()) {
			String protocol = (String) enumeration.nextElement();
			Proxy proxy = findProxyForProtocol(protocol);
			if (proxy != null) {
				String host = proxy.getHost();
				String port = "" + proxy.getPort();
				if (host != null && !host.equals("")) {
					table.put(protocol + ".proxySet", "true");
					table.put(protocol + ".proxyHost", host);
					table.put(protocol + ".proxyPort", port);
				}
			}
		}
		table.put("http.nonProxyLocalHosts", "" + this.noProxyForLocalDomain);

		// Domain patterns come before hosts, joined by '|', e.g. "*.corp|build"; the value is ""
		// when both lists are empty.
		String bypassHosts = "";
		boolean first = true;
		if (this.proxyBypassDomainList != null) {
			enumeration = this.proxyBypassDomainList.elements();
			while (enumeration.hasMoreElements()) {
				String host = (String) enumeration.nextElement();
				if (first) {
					bypassHosts = host;
					first = false;
				} else {
					bypassHosts += "|" + host;
				}
			}
		}
		if (this.proxyBypassHostList != null) {
			enumeration = this.proxyBypassHostList.elements();
			while (enumeration.hasMoreElements()) {
				String host = (String) enumeration.nextElement();
				if (first) {
					bypassHosts = host;
					first = false;
				} else {
					bypassHosts += "|" + host;
				}
			}
		}
		table.put("http.nonProxyHosts", bypassHosts);

		if (this.defaultUserName != null) {
			table.put("http.proxyUser", this.defaultUserName);
		}
		if (this.defaultPassword != null) {
			table.put("http.proxyPasswd", this.defaultPassword);
		}

		return table;
	}

	/**
	 * Restore a proxy configuration from a Hashtable.
	 * 
	 * @param table
	 *            the Hashtable where the proxy configuration is stored.
	 */
	public void restoreFromHashtable(Hashtable table) {
		// The mode is rebuilt from scratch, and both the auto and manual bits may end up set.
		this.mode = DIRECT_MODE;
		String auto = (String) table.get("autoProxyURL");

		if (auto != null && !auto.equals("")) {
			// Automatic mode
			this.mode = AUTO_MODE;
			this.automaticScriptURL = auto;
		}
		String proxySet = (String) table.get("http.proxySet");
		// Manual settings of every protocol, the bypass lists and the credentials are read only
		// when http.proxySet is "true".
		if (proxySet != null && proxySet.toLowerCase().equals("true")) {
			// Manual setting: it may be for another protocol than HTTP/HTTPS
			this.mode |= MANUAL_MODE;
			Enumeration enumeration = protocol2PptyNames.keys();
			while (enumeration.hasMoreElements()) {
				String protocol = (String) enumeration.nextElement();
				proxySet = (String) table.get(protocol + ".proxySet");
				if (proxySet != null && proxySet.toLowerCase().equals("true")) {
					String host = (String) table.get(protocol + ".proxyHost");
					String port = (String) table.get(protocol + ".proxyPort");

					if (host != null && !host.equals("")) {
						// A missing port gives "host:null", which getProxy turns into port 8080.
						addProxyForProtocol(protocol, getProxy(
								host + ":" + port));
					}
				}
			}

			resetProxyBypass();

			String localProxyBypass = (String) table
					.get("http.nonProxyLocalHosts");
			String proxyBypassList = (String) table.get("http.nonProxyHosts");
			if (localProxyBypass != null
					&& localProxyBypass.toLowerCase().equals("true")) {
				addProxyBypassForHostOrDomain(LOCAL_DOMAIN);
			}
			if (proxyBypassList != null) {
				StringTokenizer st = new StringTokenizer(proxyBypassList, "|");
				while (st.hasMoreTokens()) {
					addProxyBypassForHostOrDomain(st.nextToken().trim());
				}
			}

			this.defaultUserName = (String) table.get("http.proxyUser");
			this.defaultPassword = (String) table.get("http.proxyPasswd");
		}
	}

	/**
	 * Initializes the proxy configuration with the manual proxy settings found
	 * in the system properties for each known protocol.
	 */
	protected void init() {
		Properties systPpt = SecurityCalls.getInstance().getSystemProperties();

		Enumeration enumeration = protocol2PptyNames.keys();
		while (enumeration.hasMoreElements()) {
			String protocol = (String) enumeration.nextElement();
			String[] pptyNames = (String[]) protocol2PptyNames.get(protocol);
			String host = systPpt.getProperty(pptyNames[0]);
			String port = systPpt.getProperty(pptyNames[1]);
			// A protocol needs both its host and its port property; with either missing it gets no
			// proxy.
			if (host != null && port != null) {
				this.mode |= MANUAL_MODE;
				addProxyForProtocol(protocol, getProxy(host + ":" + port));
			}
		}
	}

	/**
	 * Set proxy properties in system properties after proxy host has been
	 * modified in proxy configuration.
	 * 
	 * @param iProtocol
	 *            the protocol
	 * @param iProxy
	 *            the proxy to use for the specified protocol
	 */
	public void setProxyForProtocol(String iProtocol, Proxy iProxy) {
		String[] proxyPptyNames = getProxyPptyNames(iProtocol);

		// change proxy settings only when system properties have changed
		boolean systPropChanged = false;
		Properties systPpt = SecurityCalls.getInstance().getSystemProperties();
		String curProxyHost = systPpt.getProperty(proxyPptyNames[0]);
		String curProxyPort = systPpt.getProperty(proxyPptyNames[1]);
		String curProxySet = systPpt.getProperty(proxyPptyNames[2]);
		// A Proxy with a null host, such as Proxy.NOPROXY, removes the host and port properties
		// and sets the flag to "false".
		if (iProxy.getHost() == null) { // Direct host -> no proxy properties
			if (curProxyHost != null) {
				systPpt.remove(proxyPptyNames[0]);
				systPropChanged = true;
			}
			if (curProxyPort != null) {
				systPpt.remove(proxyPptyNames[1]);
				systPropChanged = true;
			}
			if (!"false".equals(curProxySet)) {
				systPpt.put(proxyPptyNames[2], "false");
				systPropChanged = true;
			}
		} else { // New proxy set up
			if (!iProxy.getHost().equals(curProxyHost)) {
				systPpt.put(proxyPptyNames[0], iProxy.getHost());
				systPropChanged = true;
			}
			if (!String.valueOf(iProxy.getPort()).equals(curProxyPort)) {
				systPpt.put(proxyPptyNames[1], String.valueOf(iProxy.getPort()));
				systPropChanged = true;
			}
			if (!"true".equals(curProxySet)) {
				systPpt.put(proxyPptyNames[2], "true");
				systPropChanged = true;
			}
		}

		// Properties are written back and the HTTP client reset only when something differs, since
		// this runs before every connection attempt.
		if (systPropChanged == true) {
			SecurityCalls.getInstance().setSystemProperties(systPpt);
			// To force refreshing the proxy, methods in
			// sun.net.www.http package are called
			// to force reading the new proxy settings
			if (iProtocol.equals("http")) {
				// Called by reflection; if the class or method is absent, the failure is only
				// printed.
				callStaticMethod("sun.net.www.http.HttpClient",
						"resetProperties", new Class[] {}, new Object[] {});
			}
		}
	}

	public final static String PPTY_PREFIX = "proxycfg";
	public final static String PPTY_MODE = "mode";
	public final static String PPTY_BYPASSLIST = "proxyBypassList";
	public final static String PPTY_PACURL = "autoProxyURL";
	/**
	 * Authenticator that will complete proxy authentication procedures
	 */
	private DSAuthenticator authenticator;

	/**
	 * Indicates whether the DSAuthenticator was instanciated by the
	 * ProxyConfiguration or not.
	 */
	private boolean authenticatorSet = false;

	/**
	 * Default optional user name that can be used in case the value was not
	 * stored in the Authenticator when proxy was set.
	 */
	private String defaultUserName = null; // http.proxyUser

	/**
	 * Default optional password that can be used in case the value was not
	 * stored in the Authenticator when proxy was set.
	 */
	private String defaultPassword = null; // http.proxyPasswd

	/**
	 * Default value for SCHEME and REALM when proxy returns "Proxy-Authenticate
	 * : " without scheme/realm
	 */
	protected static String[] UNKNOWN_SCHEME_AND_REALM = {"Basic",
			"(unknown)"};

	/**
	 * Name of the Proxy-Authorization request property
	 */
	protected final static String PROXY_AUTHORIZATION = "Proxy-Authorization";

	/**
	 * Get the custom DSAuthenticator enabling to enter proxy password values.
	 * Should not be called outside ProxyConfiguration.
	 * 
	 * @return the custom DSAuthenticator
	 */
	protected DSAuthenticator getAuthenticator() {
		// Retrieve only once the authenticator class for the proxy
		if (!this.authenticatorSet) {
			// The class named by the CustomAuthenticator property must be a DSAuthenticator with a
			// no-argument constructor; otherwise BasicHttpAuthenticator is used.
			String authenticatorClassName = SecurityCalls.getInstance()
					.getSystemProperty("CustomAuthenticator");

			if (authenticatorClassName != null) {
				try {
					this.authenticator = (DSAuthenticator) Class.forName(
							authenticatorClassName).newInstance();
				} catch (Throwable e) {
					if (debugMode) {
						System.out
								.println("ProxyConfiguration.getAuthenticator(): Couldn't instanciate custom authenticator ["
										+ authenticatorClassName + "]");
						e.printStackTrace();
					}
					// no custom authenticator was set
				}
			}
			if (this.authenticator == null) {
				this.authenticator = new BasicHttpAuthenticator();
			}
			if (debugMode) {
				System.out
						.println("ProxyConfiguration: instanciated authenticator: "
								+ this.authenticator);
			}
			// Set even after a failed load, so the lookup happens once per instance.
			this.authenticatorSet = true;
		}
		return this.authenticator;
	}

	/**
	 * Open an input stream for the given URL, using current proxy configuration
	 * to connect.
	 * 
	 * @param iURL
	 *            the URL of the document to retrieve
	 * @throws IOException
	 *             if an IOException occurs while connecting to the URL
	 * @return the input stream for the given URL
	 * @see #openConnection(URL) openConnection to get with the correct proxy
	 *      settings
	 */
	public InputStream openStream(URL iURL) throws IOException {
		URLConnection connection = openConnection(iURL);
		return connection.getInputStream();
	}

	/**
	 * Open the connection for the given URL, using current proxy configuration
	 * to connect.
	 * 
	 * @param iURL
	 *            the URL to connect to
	 * @throws IOException
	 *             if an IOException occurs while connecting to the URL - no
	 *             authentication was given in case of a proxy was used and a
	 *             proxy authentication procedure was necessary
	 * @return the opened connection
	 */
	public URLConnection openConnection(URL iURL) throws IOException {
		if (debugMode) {
			System.out
					.println("ProxyConfiguration.openConnection(" + iURL + ")");
		}
		URLConnection connection = iURL.openConnection();
		// Only HTTP connections are wrapped; other connections are returned as opened.
		if (connection instanceof HttpURLConnection) {
			return new HttpURLConnectionWrapper(iURL,
					(HttpURLConnection) connection);
		} else {
			return connection;
		}
	}

	/**
	 * Open the connection for the given URL, using current proxy configuration
	 * to connect.
	 * 
	 * @param iURL
	 *            the URL to connect to
	 * @param iHandler
	 *            the stream handler to use to instantiate the connection
	 * @throws IOException
	 *             if an IOException occurs while connecting to the URL - no
	 *             authentication was given in case of a proxy was used and a
	 *             proxy authentication procedure was necessary
	 * @return the opened connection
	 */
	public URLConnection openConnection(URL iURL, URLStreamHandler iHandler)
			throws IOException {
		if (debugMode) {
			System.out.println("ProxyConfiguration.openConnection(" + iURL
					+ " , " + iHandler + ")");
		}
		URLStreamHandlerAccessor handlerAccessor = new URLStreamHandlerAccessor(
				iHandler);
		URLConnection conn = handlerAccessor.openConnection(iURL);
		if (conn instanceof HttpURLConnection) {
			HttpURLConnectionWrapper res = new HttpURLConnectionWrapper(iURL,
					(HttpURLConnection) conn, iHandler);
			return res;
		} else {
			return conn;
		}
	}

	/**
	 * Indicates whether a GUI proxy authentication dialog may possibly be
	 * triggered on the specified connection. The flag is only applied to
	 * connections that are {@link URLConnectionProvider URLConnectionProvider}
	 * instances.
	 * 
	 * @param urlConnection
	 *            the URL connection to be configured
	 * @param isProxyLogonSafe
	 *            <b>true</b>, if the specified connection supports being NOT
	 *            opened and from a duplicate of an existing connection to which
	 *            the proxy authentication procedure was previousely processed,
	 *            <b>false</b>, if the application requires that the specified
	 *            connection is actually opened, whether the user has to enter
	 *            logon/password or not.
	 */
	public void setConnectionProxyLogonSafe(URLConnection urlConnection,
			boolean isProxyLogonSafe) {
		// Connections that are not URLConnectionProvider instances are left unchanged.
		if (urlConnection != null
				&& urlConnection instanceof com.lanvebex.portalnative.proxy.URLConnectionProvider) {
			((URLConnectionProvider) urlConnection)
					.setProxyLogonSafe(isProxyLogonSafe);
		}
	}

	/**
	 * Connect a connection, eventually using a proxy.
	 * 
	 * @param iConnectionProvider
	 *            the URL connection provider on which to make the connection
	 * @exception IOException
	 *                if the connection failed.
	 */
	protected void connect(URLConnectionProvider iConnectionProvider)
			throws IOException {
		URL url = iConnectionProvider.getConnection().getURL();

		if (debugMode) {
			System.out.println("ProxyConfiguration.connect(" + url + ")");
		}

		// Vector.contains compares proxies, and getProxy returns one instance per host:port, so a
		// proxy already tried from the PAC result is not tried again by the manual fallback.
		Vector proxiesTried = new Vector(); // used to make only one attempt with
		// each proxy

		if (((this.mode & AUTO_MODE) != 0) && getPacFileScript() != null) {
			// use javascript find proxy url script
			String proxies = findProxyForURL(url);
			if (debugMode) {
				System.out
						.println(" - proxies returned by PAC script: " + proxies);
			}
			if (proxies != null) {
				// try each proxy in the list
				StringTokenizer st = new StringTokenizer(proxies, ";");
				while (st.hasMoreTokens()) {
					String proxyVal = st.nextToken().trim();
					try {
						// Entries are tried in order: "PROXY a:3128; DIRECT" tries a:3128 first
						// and a direct connection only if that attempt throws IOException.
						if (proxyVal.regionMatches(true, 0, "DIRECT", 0, 6)) {
							if (!proxiesTried.contains(Proxy.NOPROXY)) {
								proxiesTried.addElement(Proxy.NOPROXY);
								connectWithProxy(iConnectionProvider,
										Proxy.NOPROXY);
								return; // connected
							}
						} else if (proxyVal.regionMatches(true, 0, "SOCKS", 0,
								5)) {
							// socks not supported
							if (debugMode) {
								System.out
										.println("ProxyConfiguration.connect(): SOCKS proxy is not supported: "
												+ proxyVal);
							}
							// continue with next loop
						} else if (proxyVal.regionMatches(true, 0, "PROXY", 0,
								5)) {
							// substring(6) skips "PROXY" and one separator: "PROXY cache:3128"
							// gives "cache:3128"; a missing port becomes 8080 in getProxy.
							String proxyAndHost = proxyVal.substring(6).trim();
							Proxy proxy = getProxy(proxyAndHost);
							if (!proxiesTried.contains(proxy)) {
								proxiesTried.addElement(proxy);
								connectWithProxy(iConnectionProvider, proxy);
								return; // connected
							}
						} else {
							if (debugMode) {
								System.out
										.println("ProxyConfiguration.connect(): Unknown string returned by PAC script: "
												+ proxyVal);
							}
							// continue with next loop
						}
					} catch (IOException ioe) {
						// must destroy connection to repeat it
						iConnectionProvider.destroyConnection();
						if (debugMode) {
							System.out
									.println("ProxyConfiguration.connect(): ERROR");
							ioe.printStackTrace();
						}
						// continue with next loop
					}
				}
			}
		}

		// this.mode is read here, after the PAC branch, because getPacFileScript may have switched
		// an INS-based configuration to direct or manual mode there; the direct connection or the
		// manual fallback then runs in the same call.
		if (this.mode == DIRECT_MODE) {
			connectWithProxy(iConnectionProvider, Proxy.NOPROXY);
			return; // connected
		}

		if ((this.mode & MANUAL_MODE) != 0) {
			// use manual proxy settings
			String protocol = url.getProtocol().toLowerCase();
			Proxy proxy = findProxyForProtocol(protocol);
			if (proxy == null) {
				// the proxy of every protocol, as an INS file's Use_Same_Proxy gives it
				proxy = findProxyForProtocol("default");
			}
			if (proxy == null) {
				proxy = Proxy.NOPROXY;
			} else {
				// check the bypass list
				int port = url.getPort();
				// URLs without an explicit port take the protocol default from protocol2Port, e.g.
				// 443 for https; an unknown protocol keeps -1, which matches only bypass entries
				// without a port.
				if (port == -1) { // get the port from the protocol
					Integer newport = (Integer) protocol2Port.get(protocol);
					if (newport != null)
						port = newport.intValue();
				}
				if (bypassProxyForHost(url.getHost(), port)) {
					proxy = Proxy.NOPROXY;
				}
			}
			// If this proxy, or NOPROXY after a bypass, was already tried from the PAC list,
			// nothing is left and the IOException below is thrown.
			if (!proxiesTried.contains(proxy)) {
				proxiesTried.addElement(proxy);
				connectWithProxy(iConnectionProvider, proxy);
				return; // connected
			}
		}

		if (debugMode) {
			System.out
					.println("ProxyConfiguration.connect(): Impossible to connect - throw IOException");
		}
		// impossible to connect
		throw new IOException("Impossible to connect");
	}

	/**
	 * Connect the given connection using a given proxy, running the proxy
	 * authentication procedure when the proxy requires it.
	 * 
	 * @param iConnectionProvider
	 *            The URL connection provider to connect.
	 * @param iProxy
	 *            The proxy to use for the connection
	 * @throws IOException
	 *             if the connection failed using the specified proxy.
	 */
	protected void connectWithProxy(URLConnectionProvider iConnectionProvider,
			Proxy iProxy) throws IOException {
		if (debugMode) {
			System.out.println("ProxyConfiguration.connectWithProxy("
					+ iConnectionProvider.getConnection().getURL() + ", "
					+ iProxy + ")");
		}
		
		URLConnection iConnection = iConnectionProvider.getConnection();
		// set cookies on the connection
 		CookieUtils.setCookies(iConnection);
		// Must set proxy settings since the proxy may change within the loop
		String protocol = iConnection.getURL().getProtocol().toLowerCase();
		// System properties are global to the VM, so the proxy for this protocol is rewritten
		// before each attempt; the PAC loop in connect may pass a different proxy on each call.
		setProxyForProtocol(protocol, iProxy);

		if (iProxy == Proxy.NOPROXY) {
			// No proxy used: we can connect with no proxy authentication
			// procedure - thus we can use the given connection
			SecurityCalls.getInstance().connect(iConnection);
			return; // connected
		}

		// set the proxy host and port on the connection using reflection
		// since URLConnection class does not have the methods to do it.
		try {
			// It enables to call iConnection.setProxy(getHost(),getPort());
			if (iConnection.getClass().toString().endsWith(
					"ice.net.HttpURLConnection")) {
				Class[] paramTypes = new Class[] {
						stringClass == null ? (stringClass = classForName("java.lang.String"))
								: stringClass,
						stringClass == null ? (stringClass = classForName("java.lang.String"))
								: stringClass};
				Object[] args = new Object[] {iProxy.getHost(), new String("" + iProxy.getPort())};
				Method setProxyMeth = iConnection.getClass().getMethod(
						"setProxy", paramTypes);
				setProxyMeth.invoke(iConnection, args);
			}
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
		}

		// use the given proxy: need to check whether we need to set up
		// authentication or not.
		String[] schemeAndRealm = UNKNOWN_SCHEME_AND_REALM;
		// The loop repeats only while a new authorization has just been stored. When none is
		// cached on entry, the block below is skipped and the authenticator is asked first, with
		// the default scheme Basic and realm "(unknown)", before any request is sent.
		do {
			if (iProxy._authIsValid) {
				// try to connect with prior (valid) authentication string
				setAuthorization(iConnection, iProxy._authorization);
				SecurityCalls.getInstance().connect(iConnection);
				boolean authRequired = false;
				int rc = -1;
				if (iConnection instanceof HttpURLConnection) {
					// we must read the response code to see if
					// there was any authentication error (407)
					IOException ioe = null;
					try {
						rc = ((HttpURLConnection) iConnection).getResponseCode();
						if (debugMode) {
							System.out
									.println("ProxyConfiguration.connectWithProxy responseCode="
											+ rc);
						}
					} catch (IOException e) {
						ioe = e;
						if (debugMode) {
							System.out
									.println("ProxyConfiguration.connectWithProxy exception="
											+ e.getMessage());
						}
						// the response code may only be available in the
						// exception message
						if ((e.getMessage() != null) && e.getMessage().indexOf(
								"407") != -1) {
							rc = HttpURLConnection.HTTP_PROXY_AUTH;
						}
						if (debugMode) {
							System.out
									.println("ProxyConfiguration.connectWithProxy responseCode="
											+ rc);
						}
					}
					if (rc == HttpURLConnection.HTTP_PROXY_AUTH) {
						authRequired = true;
					} else if (ioe != null && rc >= 400) {
						iConnection.getInputStream();
						throw ioe;
					}
				}
				if (!authRequired) {
					iConnection.getInputStream();
					if (debugMode) {
						System.out.println(" - connectWithProxy " + iProxy
								+ " succeeded");
					}
					return; // connected
				}

				schemeAndRealm = parseSchemeAndRealm(iConnection
						.getHeaderField("Proxy-Authenticate"));

				if (debugMode) {
					System.out.println(" - Authentication required by "
							+ iProxy + " on scheme ["
							+ schemeAndRealm[0]
							+ "] and realm ["
							+ schemeAndRealm[1] + "]");
					String[] requestTab = new String[] {"Authorization",
							"User-Agent", "Host", "Server", "Accept",
							"Proxy-Connection", "Proxy-Authenticate",
							"Connection", "Content-type", "WWW-Authenticate",
							"Location",};
					System.out.println(" - Requests:\n   =========");
					for (int i = 0; i < requestTab.length; i++) {
						String val = iConnection.getRequestProperty(requestTab[i]);
						if (val != null) {
							System.out.println(" . " + requestTab[i] + ": ["
									+ val + "]");
						}
					}
					System.out.println(" - Headers:\n   ========");
					for (int i = 0; i < requestTab.length; i++) {
						String val = iConnection.getHeaderField(requestTab[i]);
						if (val != null) {
							System.out.println(" . " + requestTab[i] + ": ["
									+ val + "]");
						}
					}
				}

				// we received an authentication error: the authorization value
				// may have been false, or credentials may have been updated
				// thus we get a new connection which will be reused for
				// another connection attempt
				iConnectionProvider.destroyConnection();
				// The replacement connection has none of the settings made above, so its
				// cookies are set again and the reflective setProxy call is repeated on it.
				iConnection = iConnectionProvider.getConnection();
				CookieUtils.setCookies(iConnection);
				if (iProxy != Proxy.NOPROXY) {
					// It enables to call iConnection.setProxy(getHost(),getPort());
					try {
						if (iConnection.getClass().toString().endsWith(
								"ice.net.HttpURLConnection")) {
							Class[] paramTypes = new Class[] {stringClass == null
											? (stringClass = classForName("java.lang.String"))
											: stringClass,
									stringClass == null
											? (stringClass = classForName("java.lang.String"))
											: stringClass};
							Object[] args = new Object[] {iProxy.getHost(), new String("" + iProxy.getPort())};
							Method setProxyMeth = iConnection.getClass().getMethod(
									"setProxy", paramTypes);
							setProxyMeth.invoke(iConnection, args);
						}
					} catch (Exception e) {
						System.out.println("Exception: " + e.getMessage());
					}
				}

			}

			// authentication is required: ask the authenticator for a new
			// authorization value for the given proxy and scheme/realm
			iProxy._authIsValid = false;

			if (getAuthenticator() != null) {
				if (getAuthenticator().schemeSupported(
						schemeAndRealm[0])) {
					// construct URL for proxy host and get authentication value
					// from user
					// WARNING: the protocol is arbitrarily set to http
					URL proxyURL = new URL("http", iProxy.getHost(), iProxy
							.getPort(), "/");

					// Update the default values if some were set
					getAuthenticator().setDefaultUserNameAndPassword(
							this.defaultUserName, this.defaultPassword);

					String auth = getAuthenticator().authString(proxyURL,
							schemeAndRealm[0],
							schemeAndRealm[1],
							iConnectionProvider.isProxyLogonSafe());

					// When the authenticator returns null, _authIsValid stays false, the loop ends
					// and the method returns normally without having connected in this pass; no
					// exception reaches the caller.
					if (auth != null) {
						if (debugMode) {
							System.out
									.println(" - Authentication entered by user...");
						}
						// the user entered authentication information
						iProxy._authorization = schemeAndRealm[0] + " "
								+ auth;
						iProxy._authIsValid = true;
					} else {
						if (debugMode) {
							System.out
									.println(" - Authentication refused by user - return the connection as is");
						}
						// no proxy authentication information available: the
						// connection is returned as is
					}
				} else {
					if (debugMode) {
						System.out
								.println(" - scheme ["
										+ schemeAndRealm[0]
										+ "] not supported by Authenticator");
					}
				}
			} else {
				if (debugMode) {
					System.out.println(" - no Authenticator");
				}
			}
			// ready for another attempt to connect...
		} while (iProxy._authIsValid);
	}

	/**
	 * Parse the value returned by the proxy with the "Proxy-Authenticate"
	 * response header to get scheme and realm.
	 * 
	 * @param iAuthenticateReply
	 *            the value returned by the proxy with the "Proxy-Authenticate"
	 *            response header.
	 * @return the scheme and realm as a String array (first is scheme, second is
	 *         realm)
	 */
	protected String[] parseSchemeAndRealm(String iAuthenticateReply) {
		// The default array is static and shared, so callers must not modify the returned array.
		if (iAuthenticateReply == null) {
			// no authenticate-reply field - set default value
			return UNKNOWN_SCHEME_AND_REALM;
		}
		// this parsing is very limited: it only looks for "realm=" and
		// strips surrounding quotes from the realm
		int idx = iAuthenticateReply.toLowerCase().indexOf("realm=");
		// idx > 0 requires a scheme before "realm=": "Basic realm=\"corp\"" gives {"Basic",
		// "corp"}, while a header starting with "realm=" gives the default.
		if (idx > 0) {
			String scheme = iAuthenticateReply.substring(0, idx).trim(); // scheme
			String realm = iAuthenticateReply.substring(idx + 6).trim(); // realm
			if (realm.startsWith("\"")) {
				realm = realm.substring(1);
			}
			if (realm.endsWith("\"")) {
				realm = realm.substring(0, realm.length() - 1);
			}
			return new String[] {scheme, realm};
		} else {
			// no realm in the returned authentication header: set default value
			return UNKNOWN_SCHEME_AND_REALM;
		}
	}

	/**
	 * Set authorization string on URL connection. The authorization string that
	 * was stored previoulsy (if any) is removed.
	 * 
	 * @param iConnection
	 *            the connection to set credentials on
	 * @param iAuthorization
	 *            the authorization value to set, or <b>null</b> to just remove
	 *            previous one.
	 */
	protected void setAuthorization(URLConnection iConnection,
			String iAuthorization) {
		if (iAuthorization == null) {
			// check if there is currently a Proxy-Authorization value and SET
			// it to null in this case
			String prevAuth = iConnection.getRequestProperty(PROXY_AUTHORIZATION);
			if (prevAuth != null) {
				// A null value is set only when a previous header exists.
				iConnection.setRequestProperty(PROXY_AUTHORIZATION, null);
			}
			return;
		}
		// store the authentication string: if there was already one, overwrite
		// it
		iConnection.setRequestProperty(PROXY_AUTHORIZATION, iAuthorization);
	}

	// --------------------------------------------------
	/*
	 * PAC script management
	 */

	// -------------------- Simple INS file parsing -------------------
	/**
	 * Parse INS file content to detect automatic configuration URL. The
	 * content of the INS file is like this:<br/>
	 * <p>
	 * <code>
	 * [URL]<br/>
	 * AutoConfigJSURL=http://proxy.example/proxy.pac<br/>
	 * [Proxy]<br/>
	 * Proxy_Enable=1<br/>
	 * HTTP_Proxy_Server=proxy.example:3128<br/>
	 * </code>
	 * </p>
	 * 
	 * @param fileBuffer
	 *            the content to parse.
	 * @return the values found, keyed by "section.name"
	 */
	private Properties getInetSetup(String fileBuffer) {
		// Keys are "section.name": "[Proxy]" then "Proxy_Enable=1" gives "Proxy.Proxy_Enable" =
		// "1". Lines before any section get keys starting with ".".
		Properties ppties = new Properties();
		if (fileBuffer == null) {
			return ppties;
		}
		try {
			BufferedReader bufferedreader = new BufferedReader(new StringReader(
					fileBuffer));
			String line;
			String curChapter = "";
			while ((line = bufferedreader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				switch (line.charAt(0)) {
				case '[': { // section title
					int idx = line.indexOf(']');
					// An unterminated "[abc" resets the section to empty instead of keeping the
					// previous one.
					if (idx != -1) {
						curChapter = line.substring(1, idx);
					} else {
						curChapter = "";
					}
				}
					break;
				case '#':
				case ';': { // comment line
					// nothing
				}
					break;
				default: {
					int idxEqual = line.indexOf('=');
					// Lines without '=' or starting with it are skipped.
					if (idxEqual <= 0) {
						break;
					}
					String paramName = line.substring(0, idxEqual).trim();
					String paramVal = line.substring(idxEqual + 1).trim();
					// A repeated key keeps the last value.
					ppties.put(curChapter + "." + paramName, paramVal);
				}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return ppties;
	}

	/**
	 * Get a PAC script (if there is one) set up by the user
	 * 
	 * @param pacUrl
	 *            the URL of the PAC file to read
	 * @return The PAC script (null if no URL is given)
	 */
	private String getPacFileScript(String pacUrl) {
		if (debugMode) {
			System.out.println("ProxyConfiguration.getPacFileScript(" + pacUrl
					+ ")");
		}
		if (pacUrl == null) {
			return null;
		}
		String pacFileBuffer = "";

		try {
			URL url = new URL(pacUrl);
			URLConnection urlconnection = url.openConnection();
			// The PAC file itself is fetched without a proxy: the system proxy properties for its
			// protocol are cleared first.
			setProxyForProtocol(url.getProtocol().toLowerCase(),
					Proxy.NOPROXY);
			SecurityCalls.getInstance().connect(urlconnection);

			BufferedReader bufferedreader = new BufferedReader(
					new InputStreamReader(urlconnection.getInputStream()));
			String line;
			while ((line = bufferedreader.readLine()) != null) {
				pacFileBuffer += line + "\n";
			}

			// response headers are collected but not used
			String headersBuffer = "";
			int i = 0;
			while (true) {
				String key = urlconnection.getHeaderFieldKey(i);
				if (key == null) {
					break;
				}
				String val = urlconnection.getHeaderField(i);
				headersBuffer += key + ": " + val + "\n";
				i++;
			}

			if (debugMode) {
				System.out.println(" - PacFileScript:\n" + pacFileBuffer
						+ "\n" + "===========================");
			}

			String contentType = urlconnection.getContentType();
			if (contentType == null) {
				contentType = "";
			}

			// The content type is checked before the file name and contents, and the INS test
			// comes before the PAC test, so content passing both is handled as an INS file.
			if (contentType.equalsIgnoreCase("application/x-internet-signup")
					|| looksLikeInetSetupFile(url.getFile(), pacFileBuffer)) {
				if (debugMode) {
					System.out
							.println("  - PacFileScript is and INS file - parsing...");
				}
				// Looks like a INS file, read the javascript URL in it
				Properties inetSetup = getInetSetup(pacFileBuffer);
				String autoConfigJSURL = inetSetup
						.getProperty("URL.AutoConfigJSURL");
				if (autoConfigJSURL != null) {
					if (debugMode) {
						System.out.println(" - auto proxy URL: "
								+ autoConfigJSURL);
					}
					// The INS file only points to the script, which is fetched by a recursive call
					// under the same rules.
					pacFileBuffer = getPacFileScript(autoConfigJSURL);
				} else {
					if (debugMode) {
						System.out
								.println(" - value for AutoConfigJSURL not set in INS file!");
					}
					// will return "" pac script: manual settings of the INS
					// file are used instead
					getManualSettingsFromINS(inetSetup);
					pacFileBuffer = "";
				}
			} else if (contentType
					.equalsIgnoreCase("application/x-ns-proxy-autoconfig")
					|| looksLikePacFile(url.getFile(), pacFileBuffer)) {
				// return pac file buffer read above
			} else {
				// Content of an unrecognized type is still returned as read.
				if (debugMode) {
					System.out.println(" - unsupported type for PAC file script!");
				}
			}

		} catch (Exception exception) {
			if (debugMode) {
				System.out.println("ProxyConfiguration.getPacFileScript() ERROR:");
				exception.printStackTrace();
			}
		}

		// On an exception the text read so far is returned, or "" if nothing was read; the caller
		// treats "" as no script.
		return pacFileBuffer;
	}

	private boolean looksLikeInetSetupFile(String filename, String fileBuffer) {
		if (filename != null && filename.toLowerCase().endsWith(".ins"))
			return true;
		if (fileBuffer != null && fileBuffer.indexOf("[URL]") != -1
				&& fileBuffer.indexOf("AutoConfigJSURL=") != -1)
			return true;
		return false;
	}

	private boolean looksLikePacFile(String filename, String fileBuffer) {
		if (filename != null
				&& (filename.toLowerCase().endsWith(".pac")
						|| filename.toLowerCase().endsWith(".jvs") || filename
						.toLowerCase().endsWith(".js")))
			return true;
		if (fileBuffer != null && fileBuffer.indexOf("function") != -1
				&& fileBuffer.indexOf("FindProxyForURL") != -1)
			return true;
		return false;
	}

	/**
	 * A flag indicating whether the pac script has already been read or not.
	 * Its objective is to avoid reading the script each time a connection is
	 * opened.
	 */
	private boolean scriptRead = false;

	/**
	 * The pac script read.
	 */
	private String pacScript;

	/**
	 * Get a PAC script (if there is one) set up by the user. If the script has
	 * already been read, then the cached value will be returned.
	 * 
	 * @return The script (null if unavailable or if automatic mode is not set)
	 */
	private String getPacFileScript() {
		// scriptRead is set before reading, so a failed or empty read is never retried for the
		// life of this instance.
		if (!scriptRead) {
			scriptRead = true;
			this.pacScript = getPacFileScript(this.automaticScriptURL);
			// An empty script becomes null, which makes connect skip the PAC branch.
			if (this.pacScript != null && this.pacScript.length() == 0) {
				this.pacScript = null;
			}
		}
		return this.pacScript;
	}

	/**
	 * Reverts to direct or manual mode using the proxy settings found in the
	 * INS file.
	 */
	private void getManualSettingsFromINS(Properties inetSetup) {
		if (debugMode) {
			System.out
					.println("   Trying to revert to manual mode from informations contained in INS file...");
		}
		String proxy_enable_str = inetSetup
				.getProperty("Proxy.Proxy_Enable");
		// A missing or non-numeric Proxy_Enable counts as 0, so the configuration falls back to
		// direct mode.
		int proxy_enable = 0;
		if (proxy_enable_str != null) {
			try {
				proxy_enable = Integer.parseInt(proxy_enable_str);
			} catch (NumberFormatException nfe) {
			}
		}

		if (proxy_enable == 0) {
			// No proxy used. Revert too the direct mode.
			if (debugMode) {
				System.out
						.println("   -> Reverting to direct mode (no proxy)");
			}
			this.mode = DIRECT_MODE;
			return;
		}

		String proxy_http = inetSetup
				.getProperty("Proxy.HTTP_Proxy_Server");
		if (proxy_http != null && proxy_http.length() > 0) {
			addProxyForProtocol("http", getProxy(proxy_http));
		}

		String use_same_proxy_str = inetSetup
				.getProperty("Proxy.Use_Same_Proxy");
		// Use_Same_Proxy defaults to 1 when absent or not a number; then the HTTP proxy is also
		// stored under "default" and the FTP, secure and socks servers are not read.
		int use_same_proxy = 1;
		if (use_same_proxy_str != null) {
			try {
				use_same_proxy = Integer.parseInt(use_same_proxy_str);
			} catch (NumberFormatException nfe) {
			}
		}

		if (use_same_proxy == 0) {
			String proxy_ftp = inetSetup
					.getProperty("Proxy.FTP_Proxy_Server");
			if (proxy_ftp != null && proxy_ftp.length() > 0) {
				addProxyForProtocol("ftp", getProxy(proxy_ftp));
			}
			String proxy_https = inetSetup
					.getProperty("Proxy.Secure_Proxy_Server");
			if (proxy_https != null && proxy_https.length() > 0) {
				addProxyForProtocol("https", getProxy(proxy_https));
			}
			String proxy_socks = inetSetup
					.getProperty("Proxy.Socks_Proxy_Server");
			if (proxy_socks != null && proxy_socks.length() > 0) {
				addProxyForProtocol("socks", getProxy(proxy_socks));
			}
		} else {
			// Use the http proxy in every cases.
			if (proxy_http != null && proxy_http.length() > 0) {
				addProxyForProtocol("default", getProxy(proxy_http));
			}
		}

		String proxy_bypass = inetSetup
				.getProperty("Proxy.Proxy_Override");
		if (proxy_bypass != null && proxy_bypass.length() > 0) {
			// The bypass lists are replaced only when the INS file provides Proxy_Override.
			resetProxyBypass();

			if (proxy_bypass != null) {
				// Entries are split on ';' and on quote characters, so "\"*.corp;<local>\"" yields
				// *.corp and <local>.
				StringTokenizer st = new StringTokenizer(proxy_bypass,
						";\"");
				while (st.hasMoreTokens()) {
					addProxyBypassForHostOrDomain(st.nextToken()
							.trim());
				}
			}
		}

		// Assigning MANUAL_MODE clears the auto bit, so later connections no longer take the PAC
		// branch.
		this.mode = MANUAL_MODE;

		if (debugMode) {
			System.out.println("   -> Reverting to manual mode :");
			System.out
					.println("*****************************************************");
			System.out.println(this.toString());
			System.out
					.println("*****************************************************");
		}
	}

	/**
	 * Finds the proxies to use for the given URL, running the PAC script
	 * unless tunneling forces a direct connection.
	 * 
	 * @param url
	 *            the URL to connect to
	 * @return the proxies string returned by the PAC script, "DIRECT", or
	 *         <b>null</b> if none could be found
	 */

	protected String findProxyForURL(URL url) {
		if (debugMode) {
			System.out.println("ProxyConfiguration.findProxyForURL(" + url
					+ ")");
		}
		int port = url.getPort();
		if (port == -1) { // get the port from the protocol
			String protocol = url.getProtocol().toLowerCase();
			Integer newport = (Integer) protocol2Port.get(protocol);
			if (newport != null)
				port = newport.intValue();
		}
		String hostname = url.getHost();

		// hostToTunnel holds only the tunneling decisions, apart from bypassProxyForHost's: a
		// cached TRUE forces DIRECT here, and a cached FALSE lets the PAC script run.
		Boolean bypass = (Boolean) hostToTunnel.get(hostname + ":" + port);

		if (debugMode) {
			System.out
					.println("checking if connection to ["
							+ hostname
							+ ":"
							+ port
							+ "] should be direct due to tunneling");
		}

		if (bypass != null) {
			if (bypass.booleanValue()) {
				if (debugMode) {
					System.out.println(" - force DIRECT connection");
				}
				return "DIRECT";
			}
		} else {
			InetAddress hostAddress = null;
			try {
				hostAddress = InetAddress.getByName(hostname);
			} catch (UnknownHostException uhe) {
				// no corresponding full host name was found
			}
			String fullHostName = hostAddress == null ? null : hostAddress
					.getHostName();
			// A DNS name equal to the URL host adds nothing, so it is dropped before the tunneling
			// test.
			if (fullHostName != null && hostname.equals(fullHostName)) {
				fullHostName = null;
			}
			if (fullHostName != null && debugMode) {
				System.out
						.println(" Full hostname is: " + fullHostName);
			}

			if (useTunnelingForHost(hostname, port, fullHostName)) {
				this.hostToTunnel.put(hostname + ":" + port, Boolean.TRUE);
				if (debugMode) {
					System.out.println(" - force DIRECT connection");
				}
				return "DIRECT";
			} else {
				this.hostToTunnel.put(hostname + ":" + port, Boolean.FALSE);
			}
		}

		if (debugMode) {
			System.out.println("ProxyConfiguration.findProxyForURL(" + url
					+ ") - going to execute PAC script...");
		}

		try {
			String pacScript = getPacFileScript();
			if (pacScript == null) {
				return null; // no pac script returned
			}

			// Run the PAC script through RhinoCalls.findProxyForURL
			Class rhinoCallsClass = Class
					.forName("com.lanvebex.portalnative.proxy.RhinoCalls");
			Class[] paramTypes = new Class[] {urlClass == null
							? (urlClass = classForName("java.net.URL"))
							: urlClass,
					stringClass == null
							? (stringClass = classForName("java.lang.String"))
							: stringClass};
			Method findProxyForUrlMethod = rhinoCallsClass.getMethod(
					"findProxyForURL", paramTypes);
			Object[] paramValues = new Object[] {url, pacScript};
			Object resultObject = findProxyForUrlMethod.invoke(null, paramValues);
			// A null or non-String result counts as no proxy.
			if (!(resultObject instanceof String)) {
				return null;
			}
			return (String) resultObject;

		} catch (Throwable t) {
			if (debugMode) {
				System.out.println("ProxyConfiguration.findProxyForURL() ERROR:");
				t.printStackTrace();
			}
			return null;
		}
	}

	public void addProxyForProtocol(String iProtocol, Proxy iProxy) {
		if (this.protocol2Proxy == null) {
			this.protocol2Proxy = new Hashtable();
		}
		this.protocol2Proxy.put(iProtocol, iProxy);
	}

	public Proxy findProxyForProtocol(String iProtocol) {
		if (this.protocol2Proxy == null) {
			return null;
		}
		return (Proxy) this.protocol2Proxy.get(iProtocol);
	}

	public void resetProxyBypass() {
		this.proxyBypassDomainList = new Vector();
		this.proxyBypassHostList = new Vector();
		this.noProxyForLocalDomain = false;
	}

	public void addProxyBypassForHostOrDomain(String hostOrDomain) {
		if (hostOrDomain.equals(LOCAL_DOMAIN)) {
			this.noProxyForLocalDomain = true;
			return;
		}
		// Entries containing '*' are matched as patterns by matchesDomainRegExp, others by exact
		// name; duplicates are kept.
		if (hostOrDomain.indexOf('*') >= 0) {
			if (this.proxyBypassDomainList == null) {
				this.proxyBypassDomainList = new Vector(1);
			}
			this.proxyBypassDomainList.addElement(hostOrDomain);
		} else {
			if (this.proxyBypassHostList == null) {
				this.proxyBypassHostList = new Vector(1);
			}
			this.proxyBypassHostList.addElement(hostOrDomain);
		}
	}

	/**
	 * list of hosts when connection should be direct due to tunneling test
	 */
	private Vector tunnelHostToBypassList = null;
	/**
	 * list of port numbers that SHOULD NOT be connected directly when tunneling
	 * test was activated
	 */
	private Vector tunnelPortNotToBypassList = null;

	/**
	 * Initialize the tunneling bypass list
	 */
	private void initTunnelingBypassLists() {
		// init tunneling bypass list
		Properties systPpt = SecurityCalls.getInstance().getSystemProperties();
		String CATProxify = systPpt.getProperty("CATProxify");
		String CATNoProxify = systPpt.getProperty("CATNoProxify");

		this.tunnelHostToBypassList = new Vector();
		this.tunnelPortNotToBypassList = new Vector();

		if (CATProxify != null && !CATProxify.equals("")) {
			// Numeric tokens are dropped, so "hostA:8080,hostB" gives the hosts hostA and hostB
			// with no port attached.
			StringTokenizer st = new StringTokenizer(CATProxify, ":,");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				try {
					Integer.parseInt(token);
					// port -> do nothing
				} catch (NumberFormatException nfe) {
					// no port: we add the hostname to bypass
					this.tunnelHostToBypassList.addElement(token);
				}
			}
			// CATNoProxify is read only when CATProxify is set; it is a comma-separated list of
			// port numbers.
			if (CATNoProxify != null && !CATNoProxify.equals("")) {
				st = new StringTokenizer(CATNoProxify, ",");
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					this.tunnelPortNotToBypassList.addElement(token);
				}

			}
		}
	}

	/**
	 * Indicates whether the connection to the given host should either be made
	 * without using any proxy due to tunneling test or not.
	 * 
	 * @param hostname
	 *            the host name to test, as indicated by the url
	 * @param port
	 *            the port to connect to
	 * @param fullHostName
	 *            the full host name to test, as indicated by the DNS, or
	 *            <b>null</b> if it is unknown
	 */
	private boolean useTunnelingForHost(String hostname, int port,
			String fullHostName) {
		// The lists are built once on first use; afterwards both are non-null even when the
		// properties are absent.
		if (this.tunnelHostToBypassList == null
				|| this.tunnelPortNotToBypassList == null) {
			initTunnelingBypassLists();
		}

		// look for the host in the CATProxify hosts
		if (this.tunnelHostToBypassList != null) {

			for (int i = 0; i < this.tunnelHostToBypassList.size(); i++) {
				String curHost = (String) this.tunnelHostToBypassList
						.elementAt(i);
				// The first CATProxify entry matching the URL host or its DNS name decides. With
				// CATNoProxify "443", a matching host on port 443 is proxied and on 8080 goes
				// direct.
				if ((hostname.equals(curHost))
						|| (fullHostName != null && fullHostName
								.equals(curHost))) {
					if (this.tunnelPortNotToBypassList != null) {
						// CATProxify matches the host name, but only if the
						// port number
						// is not in the CATNoProxify filter
						boolean foundAPort = false;
						for (int j = 0; j < this.tunnelPortNotToBypassList
								.size(); j++) {
							try {
								// Non-numeric CATNoProxify entries are ignored.
								int curPort = Integer
										.parseInt((String) this.tunnelPortNotToBypassList
												.elementAt(j));
								if (port == curPort) {
									foundAPort = true;
									break;
								}
							} catch (NumberFormatException nfe) {
								// just go to the next entry
							}
						}
						if (foundAPort == false) {
							// bypass proxy
							System.out
									.println("bypassing host [" + hostname
											+ ":" + port
											+ "] => processed by tunneling");
							return true;
						} else {
							return false;
						}
					}
				}
			}
		}
		return false;
	}

	// Cache of bypass decisions
	// Key: hostname:port
	// Value: Boolean
	private Hashtable hostToBypass = new Hashtable();
	// Cache of the tunneling decisions of findProxyForURL, same keys and values
	private Hashtable hostToTunnel = new Hashtable();

	/**
	 * Indicates whether the specified host should bypass proxy settings.
	 * 
	 * @param hostname
	 *            the host name to test, as indicated by the url
	 * @param port
	 *            the port to connect to
	 * @return <b>true</b> if the host should bypass proxy settings, <b>false</b>
	 *         otherwise.
	 */
	protected boolean bypassProxyForHost(String hostname, int port) {
		if (debugMode) {
			System.out.println("ProxyConfiguration.bypassProxyForHost("
					+ hostname + ")");
		}
		// A null or empty host is always bypassed and the answer is not cached.
		if (hostname == null || hostname.length() == 0) {
			return true;
		}

		// Decisions are cached per hostname:port for the life of the instance, and
		// resetProxyBypass does not clear this cache, so later bypass changes do not affect hosts
		// already seen.
		Boolean bypass = (Boolean) hostToBypass.get(hostname + ":" + port);

		if (bypass != null) {
			if (debugMode) {
				System.out.println(" - cached value: "
						+ bypass.booleanValue());
			}
			return bypass.booleanValue();
		}

		InetAddress hostAddress = null;
		try {
			hostAddress = InetAddress.getByName(hostname);
		} catch (UnknownHostException uhe) {
			// no corresponding full host name was found
		}

		// This check runs before the tunneling and list checks, so a local address wins over them.
		if ((PACFunctions.getLocalAddress() != null && PACFunctions.getLocalAddress().equals(hostAddress) && (SecurityCalls.getInstance().getVmId() != SecurityCalls.VM_NETSCAPE))) {
			// the local host is not proxied, except on the Netscape VM
			if (debugMode) {
				System.out.println(" - host is localhost: BYPASS");
			}
			this.hostToBypass.put(hostname + ":" + port, Boolean.TRUE);
			return true;
		}

		String fullHostName = (hostAddress == null ? null : hostAddress
				.getHostName());
		if (fullHostName != null && hostname.equals(fullHostName)) {
			fullHostName = null;
		}
		if (fullHostName != null && debugMode) {
			System.out.println(" Full hostname is: " + fullHostName);
		}

		if (useTunnelingForHost(hostname, port, fullHostName)) {
			this.hostToBypass.put(hostname + ":" + port, Boolean.TRUE);
			return true;
		}

		if (this.proxyBypassHostList != null) {
			for (int i = 0; i < this.proxyBypassHostList.size(); i++) {
				String curHost = (String) this.proxyBypassHostList.elementAt(i);
				int curPort = -1;
				// A trailing ":port" limits the entry to that port: "build:8080" matches build
				// only on 8080. A non-numeric or negative suffix is cut off and matches any port;
				// a bare trailing ':' stays part of the name.
				int idx = curHost.lastIndexOf(':');
				if (idx >= 0 && idx < curHost.length() - 1) {
					try {
						curPort = Integer.parseInt(curHost.substring(idx + 1));
						if (curPort < 0) {
							curPort = -1;
						}
					} catch (NumberFormatException nfe) {
						curPort = -1;
					}
					curHost = curHost.substring(0, idx);
				}
				// A match on the DNS name ignores the entry's port.
				if ((hostname.equals(curHost) && (curPort == -1 || curPort == port))
						|| (fullHostName != null && fullHostName
								.equals(curHost))) {
					if (debugMode) {
						System.out
								.println(" - host equals '"
										+ this.proxyBypassHostList
												.elementAt(i) + "': BYPASS");
					}
					this.hostToBypass.put(hostname + ":" + port, Boolean.TRUE);
					return true;
				}
			}
		}
		if (this.proxyBypassDomainList != null) {
			for (int i = 0; i < this.proxyBypassDomainList.size(); i++) {
				String curHost = (String) this.proxyBypassDomainList
						.elementAt(i);
				int curPort = -1;
				int idx = curHost.lastIndexOf(':');
				if (idx >= 0 && idx < curHost.length() - 1) {
					try {
						curPort = Integer.parseInt(curHost.substring(idx + 1));
						if (curPort < 0) {
							curPort = -1;
						}
					} catch (NumberFormatException nfe) {
						curPort = -1;
					}
					curHost = curHost.substring(0, idx);
				}
				// Domain patterns are matched ignoring case; as with hosts, a match on the DNS
				// name ignores the port.
				if ((matchesDomainRegExp(hostname, curHost) && (curPort == -1 || curPort == port))
						|| (fullHostName != null && matchesDomainRegExp(
								fullHostName, curHost))) {
					if (debugMode) {
						System.out.println(" - host matches domain '"
								+ this.proxyBypassDomainList.elementAt(i)
								+ "': BYPASS");
					}
					this.hostToBypass.put(hostname + ":" + port, Boolean.TRUE);
					return true;
				}
			}
		}
		// The local-domain rule is checked last, after every explicit entry.
		if (this.noProxyForLocalDomain
				&& PACFunctions.isInLocalDomain(hostname, hostAddress)) {
			if (debugMode) {
				System.out.println(" - host is in local domain: BYPASS");
			}
			this.hostToBypass.put(hostname + ":" + port, Boolean.TRUE);
			return true;
		}
		if (debugMode) {
			System.out.println(" - do not bypass proxy for host.");
		}
		this.hostToBypass.put(hostname + ":" + port, Boolean.FALSE);
		return false;
	}

	/**
	 * Indicates whether the specified host matches the specified regular
	 * expression. Several asterisks may be put in the regular expression to act
	 * as wildcards.
	 * 
	 * @param fullHostName
	 *            the host name to test
	 * @param domainExp
	 *            the regular expression to test host against
	 * @return <b>true</b> if the host matches the regular expression,
	 *         <b>false</b> otherwise.
	 */
	private boolean matchesDomainRegExp(String fullHostName, String domainExp) {
		byte[] hostnameTab = fullHostName.getBytes();
		byte[] regExpTab = domainExp.getBytes();
		return ProxyConfiguration.matches(hostnameTab, 0, regExpTab, 0, true);
	}

	/**
	 * Splits at the first ':' and defaults the port to 8080 when it is missing or not numeric:
	 * "cache:3128" gives cache and 3128, "cache" gives cache and 8080, and ":3128" keeps the whole
	 * text as host because idx must be above 0.
	 */
	protected Proxy getProxy(String hostAndPort) {
		String host = hostAndPort;
		int port = 8080;
		int idx = hostAndPort.indexOf(':');
		if (idx > 0) {
			host = hostAndPort.substring(0, idx);
			try {
				port = Integer.parseInt(hostAndPort.substring(idx + 1));
			} catch (Exception e) {
			}
		}
		return getProxy(host, port);
	}

	/**
	 * One Proxy per host:port is kept, so equal settings share one object and its cached
	 * authorization.
	 */
	protected Proxy getProxy(String host, int port) {
		if (this.proxyCache == null) {
			this.proxyCache = new Hashtable(1);
		} else {
			Proxy proxy = (Proxy) this.proxyCache.get(host + ":" + port);
			if (proxy != null) {
				return proxy;
			}
		}
		Proxy proxy = new Proxy(host, port);
		this.proxyCache.put(host + ":" + port, proxy);
		return proxy;
	}

	/**
	 * Returns the system properties names where a given protocol host/port is
	 * stored.
	 * 
	 * @param iProtocol
	 *            the protocol whose system properties name is to be retrieved
	 * @return the array of all system properties name where hosts on the given
	 *         protocol are set, or the default one if the protocol is not
	 *         supported.
	 */
	protected static String[] getProxyPptyNames(String iProtocol) {
		String[] res = (String[]) protocol2PptyNames.get(iProtocol);
		if (res == null) {
			// Unknown protocols use the generic proxyHost, proxyPort and proxySet names.
			res = (String[]) protocol2PptyNames.get("default");
		}
		return res;
	}

	protected static Hashtable protocol2PptyNames = new Hashtable();
	static { // index 0: proxy host; index 1: proxy port
		// index 2: indicates whether the proxy is set
		protocol2PptyNames.put("http", new String[] {"http.proxyHost",
						"http.proxyPort", "http.proxySet"});
		protocol2PptyNames.put("https", new String[] {"https.proxyHost",
						"https.proxyPort", "https.proxySet"});
		protocol2PptyNames.put("ftp", new String[] {"ftpProxyHost",
						"ftpProxyPort", "ftpProxySet"});
		protocol2PptyNames.put("socks", new String[] {"socksProxyHost",
						"socksProxyPort", "socksProxySet"});
		protocol2PptyNames.put("default", new String[] {"proxyHost",
						"proxyPort", "proxySet"});
	}

	/**
	 * Default ports for URLs that give none; other protocols keep -1.
	 */
	protected static Hashtable protocol2Port = new Hashtable();
	static {
		protocol2Port.put("http", new Integer(80));
		protocol2Port.put("https", new Integer(443));
		protocol2Port.put("ftp", new Integer(21));
		protocol2Port.put("socks", new Integer(1080));
	}

	/**
	 * Calls a static method through reflection.
	 * 
	 * @param className
	 *            the name of the class to call the method on
	 * @param methodName
	 *            the name of the method to call
	 * @param argsType
	 *            the types of the arguments of the method to call
	 * @param args
	 *            the arguments for the method to call
	 * @return the object returned by the method, or <b>null</b> if the method
	 *         is not static or could not be called.
	 */
	public static Object callStaticMethod(String className, String methodName,
			Class[] argsType, Object[] args) {
		try {
			Class cl = Class.forName(className);
			Method m = cl.getMethod(methodName, argsType);
			// A non-static method is not invoked and gives null, the same as a failure.
			boolean isStatic = Modifier.isStatic(m.getModifiers());
			if (isStatic) {
				Object res = m.invoke(null, args);
				return res;
			} else {
				return null;
			}
		} catch (Throwable e) {
			if (debugMode) {
				String argsList = "";
				if (args.length > 0) {
					argsList += args[0];
					for (int i = 1; i < args.length; i++) {
						argsList += ", " + args[i];
					}
				}
				System.out.println("Couldn't call static method " + className
						+ "." + methodName + "(" + argsList + ")");
			}
			// The stack trace is printed even when debugMode is off.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Calls a method of the given object's class through reflection; only
	 * static methods are invoked.
	 * 
	 * @param obj
	 *            the object to call the method on
	 * @param methodName
	 *            the name of the method to call
	 * @param argsType
	 *            the types of the arguments of the method to call
	 * @param args
	 *            the arguments for the method to call
	 * @return the object returned by the method, or <b>null</b> if the method
	 *         is not static or could not be called.
	 */
	public static Object callMethod(Object obj, String methodName,
			Class[] argsType, Object[] args) {
		try {
			Class cl = obj.getClass();
			Method m = cl.getMethod(methodName, argsType);
			boolean isStatic = Modifier.isStatic(m.getModifiers());
			// Only a static method is invoked, and Method.invoke ignores obj for it; an instance
			// method gives null.
			if (isStatic) {
				Object res = m.invoke(obj, args);
				return res;
			} else {
				return null;
			}
		} catch (Throwable e) {
			if (debugMode) {
				String argsList = "";
				if (args.length > 0) {
					argsList += args[0];
					for (int i = 1; i < args.length; i++) {
						argsList += ", " + args[i];
					}
				}
				System.out.println("Couldn't call method on [" + obj + "]."
						+ methodName + "(" + argsList + ")");
			}
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Replaces every occurence in <code>str</code> of <code>seq1</code> by
	 * <code>seq2</code>.
	 * 
	 * @param str
	 *            the string to parse
	 * @param seq1
	 *            the sequence to find
	 * @param seq2
	 *            the sequence to replace
	 * @return the converted string.
	 */
	public static String replaceInString(String str, String seq1, String seq2) {
		int startIdx = 0;
		int idx;
		while ((idx = str.indexOf(seq1, startIdx)) >= 0) {
			str = str.substring(0, idx) + seq2
					+ str.substring(idx + seq1.length());
			// The search resumes after the inserted text, so seq2 is never rescanned: replacing
			// "a" by "aa" in "aXa" gives "aaXaa".
			startIdx = idx + seq2.length();
		}
		return str;
	}

	/**
	 * Indicates whether char1 is equal to char2.
	 * 
	 * @param char1
	 *            first character involved in the test for equality
	 * @param char2
	 *            second character involved in the test for equality
	 * @param ignoreCase
	 *            <b>true</b> if the test on equality ignores differences
	 *            between lower and upper case.
	 */
	private static boolean equalsChar(byte char1, byte char2, boolean ignoreCase) {
		if (char1 == char2) {
			return true;
		} else if (!ignoreCase) {
			return false;
		} else {
			// shift is 32, the distance from 'A' to 'a': 'A' (65) equals 'a' (97) because 65 == 97
			// - 32. Only bytes classified as letters are folded.
			final byte shift = (byte) ('a' - (byte) 'A');
			int type1 = Character.getType((char) char1);
			if (type1 == Character.UPPERCASE_LETTER) {
				if (char1 == char2 - shift) {
					return true;
				} else {
					return false;
				}
			} else if (type1 == Character.LOWERCASE_LETTER) {
				if (char1 == char2 + shift) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Indicates whether <code>str</code> from <code>strPos</code> matches
	 * <code>regExp</code> from <code>regPos</code>; '*' matches any sequence
	 * and '\' escapes the next character.
	 */
	public static boolean matches(byte[] str, int strPos, byte[] regExp,
			int regPos, boolean ignoreCase) {
		// '*' scans ahead to each occurrence of the next pattern byte and tries the rest
		// recursively; a trailing '*' matches whatever remains. "*.corp" matches "a.b.corp" after
		// failing at the first '.'.
		for (; regPos < regExp.length; regPos++) {
			if (regExp[regPos] == (byte) '*') {
				regPos++;
				if (regPos == regExp.length) {
					return true;
				}
				for (;;) { // want to match one char
					while ((strPos < str.length)
							&& !equalsChar(str[strPos], regExp[regPos],
									ignoreCase)) {
						strPos++;
					}
					if (strPos >= str.length) {
						return false;
					}
					if (matches(str, strPos, regExp, regPos, ignoreCase)) {
						return true;
					}
					strPos++;
				}
			}
			// '\' makes the next pattern byte literal, so "\*" matches a '*' in the host.
			if (regExp[regPos] == (byte) '\\') { // escape character
				regPos++;
			}
			if ((strPos >= str.length
					|| !equalsChar(str[strPos], regExp[regPos], ignoreCase))) {
				return false;
			}
			strPos++;
		}
		// The whole string must be consumed, so a pattern that only covers a prefix of the host
		// does not match.
		if (strPos == str.length)
		{
			return true;
		} else {
			return false;
		}
	}

	static Class stringClass;
	static Class urlClass;
	static {
		// Static initializers run in text order, so this block must stay below the declaration of
		// debugMode; placed above it, the field's own "= false" would reset the flag just read
		// from ProxyTraces.
		String debugStr = SecurityCalls.getInstance().getSystemProperty(
				"ProxyTraces");
		if (debugStr != null && debugStr.equalsIgnoreCase("true")) {
			debugMode = true;
		}
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an error so the lazy class lookups can sit inside
			// expressions.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
