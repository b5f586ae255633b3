/*
 * Collects proxy settings for a Java plugin environment and records them through the inherited
 * addProxyForProtocol and addProxyBypassForHostOrDomain, setting the MANUAL_MODE and AUTO_MODE
 * bits of mode and the automaticScriptURL. init takes one of three paths: the control panel
 * properties via loadUserDefinedConf, a reflective query of the sun.plugin browser proxy info, or,
 * when that query throws, loadBrowserConfOldFashionned. Both property loaders parse the same
 * semicolon-separated "protocol=host:port" list, and a bypass list is only read after some manual
 * proxy has set MANUAL_MODE.
 */
package com.lanvebex.portalnative.proxy;

import com.lanvebex.portalnative.security.SecurityCalls;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The MANUAL_MODE bit of mode means per-protocol proxies were added, and the AUTO_MODE bit means
 * an auto-config script URL was found.
 */
public class SUNAppletProxyConfiguration extends ProxyConfiguration {

	/**
	 * Picks the source of proxy settings from the usebrowsersettings property and the VM vendor
	 * and version; every outcome ends in either loadUserDefinedConf or the browser query.
	 */
	protected void init(){
		if(ProxyConfiguration.debugMode)System.out.println("SUNAppletProxyConfiguration.init()");

		// The same Properties object is passed to whichever loader runs, so every path reads one
		// snapshot of the system properties.
		Properties props = SecurityCalls.getInstance().getSystemProperties();

		// May be null, which is why each version test below checks for null before calling
		// indexOf.
		String javaversion = SecurityCalls.getInstance().getSystemProperty("java.version");

		// Control panel settings are used when usebrowsersettings is "false", or on an IBM or SGI VM
		// with a version containing "1.4.1". A missing property counts as "true".
		if (("false").equals(props.getProperty("javaplugin.proxy.usebrowsersettings","true")) || ((SecurityCalls.getInstance().getVmId() == SecurityCalls.VM_IBM && javaversion != null && javaversion.indexOf("1.4.1") != -1) || (SecurityCalls.getInstance().getVmId() == SecurityCalls.VM_SGI && javaversion != null && javaversion.indexOf("1.4.1") != -1))){
			// The browser's settings are used when the property is "true" or missing, and the VM
			// is not an IBM or SGI one on 1.5.0. Every other case goes to the final else.
			loadUserDefinedConf(props);
		}else if (("true").equals(props.getProperty("javaplugin.proxy.usebrowsersettings","true")) && !((SecurityCalls.getInstance().getVmId() == SecurityCalls.VM_IBM && javaversion != null && javaversion.indexOf("1.5.0") != -1) || (SecurityCalls.getInstance().getVmId() == SecurityCalls.VM_SGI && javaversion != null && javaversion.indexOf("1.5.0") != -1))){			
				
			// Neither Java 1.4.1 nor Java 1.5.0 on an IBM or SGI VM
			try{
				// Empty arrays serve both the getMethod lookups and the invoke calls, since every
				// sun.plugin method used here takes no arguments.
				Class[] noParamClass = new Class[]{};
				Object[] noParamObject = new Object[]{};

				// this code uses sun API

				Class serviceProviderClazz = Class.forName("sun.plugin.services.ServiceProvider");
				// If any of these classes is absent, Class.forName throws, and the catch below
				// falls back to loadBrowserConfOldFashionned.
				Class browserServiceClazz = Class.forName("sun.plugin.services.BrowserService");
				Class browserProxyConfigClazz = Class.forName("sun.plugin.net.proxy.BrowserProxyConfig");
				Class browserProxyInfoClazz = Class.forName("sun.plugin.net.proxy.BrowserProxyInfo");

				Method getServiceMethod = serviceProviderClazz.getMethod("getService", noParamClass);
				Method getProxyConfigMethod = browserServiceClazz.getMethod("getProxyConfig", noParamClass);
				Method getBrowserProxyInfoMethod = browserProxyConfigClazz.getMethod("getBrowserProxyInfo", noParamClass);

				// Invoked with a null target, so getService is called as a static method.
				Object service = getServiceMethod.invoke(null, noParamObject);
				Object proxyConfig = getProxyConfigMethod.invoke(service, noParamObject);
				// The chain goes service, then proxy config, then proxy info; a null proxy info
				// adds nothing and does not trigger the fallback.
				Object proxyInfo = getBrowserProxyInfoMethod.invoke(proxyConfig, noParamObject);

				if(proxyInfo!=null){
					// http			 				
					Method getHttpHostMethod = browserProxyInfoClazz.getMethod("getHttpHost", noParamClass);
					Method getHttpPortMethod = browserProxyInfoClazz.getMethod("getHttpPort", noParamClass);
					
					String host = (String)getHttpHostMethod.invoke(proxyInfo, noParamObject);
					// A port of -1 means the protocol is unset; a null Integer here would throw
					// and send control to the fallback.
					int port = ((Integer)getHttpPortMethod.invoke(proxyInfo, noParamObject)).intValue();

					// Both a host and a port are needed; for example host "proxy" with port 8080
					// registers getProxy("proxy:8080") for http.
					if(host!=null && port!=-1){
						addProxyForProtocol("http", getProxy(host + ":" + port));
						this.mode |= MANUAL_MODE;
					}					
					
					// https
					Method getHttpsHostMethod = browserProxyInfoClazz.getMethod("getHttpsHost", noParamClass);
					Method getHttpsPortMethod = browserProxyInfoClazz.getMethod("getHttpsPort", noParamClass);
					
					host = (String)getHttpsHostMethod.invoke(proxyInfo, noParamObject);
					port = ((Integer)getHttpsPortMethod.invoke(proxyInfo, noParamObject)).intValue();
					
					if(host!=null && port!=-1){
						addProxyForProtocol("https", getProxy(host + ":" + port));
						this.mode |= MANUAL_MODE;
					}
					
					// ftp
					Method getFtpHostMethod = browserProxyInfoClazz.getMethod("getFtpHost", noParamClass);
					Method getFtpPortMethod = browserProxyInfoClazz.getMethod("getFtpPort", noParamClass);
					
					host = (String)getFtpHostMethod.invoke(proxyInfo, noParamObject);
					port = ((Integer)getFtpPortMethod.invoke(proxyInfo, noParamObject)).intValue();
					
					if(host!=null && port!=-1){
						addProxyForProtocol("ftp", getProxy(host + ":" + port));
						this.mode |= MANUAL_MODE;
					}
					
					// The bypass list is read only once some explicit proxy has set the MANUAL_MODE bit.
					if((this.mode & MANUAL_MODE) != 0){ 
						// Load bypass list
						// building the bypassed host list
						String[] bypassedHostList = null;
						Method getOverridesMethod = browserProxyInfoClazz.getMethod("getOverrides", noParamClass);
						// May be null, in which case no bypass entries are added even though
						// MANUAL_MODE is set.
						bypassedHostList = (String[])getOverridesMethod.invoke(proxyInfo, noParamObject);

						if (bypassedHostList != null) {
							for ( int i = 0; i < bypassedHostList.length; i++ ) {
								String bypassed = bypassedHostList[i];
								// Strip a leading * that is not followed by a dot
								if(bypassed.length() > 2 && bypassed.charAt(0) == '*' && bypassed.charAt(1) != '.'){
									bypassed = bypassed.substring(1);
								}

								addProxyBypassForHostOrDomain(bypassed);
							}
						}						
					}
				
					// Getting AutoConfigURL 
					Method getAutoConfigURLMethod = browserProxyInfoClazz.getMethod("getAutoConfigURL", noParamClass);
					// Read regardless of MANUAL_MODE, so a browser can supply both explicit
					// proxies and a script URL.
					String autoURL = (String) getAutoConfigURLMethod.invoke(proxyInfo, noParamObject);
					if(ProxyConfiguration.debugMode)System.out.println("autoURL="+autoURL);

					// Any non-null value is trimmed and stored, and the AUTO_MODE bit is set.
					if(autoURL!=null){
						this.mode |= AUTO_MODE;
						this.automaticScriptURL = autoURL.trim();
					}					
				}// END OF proxyInfo NOT NULL 
			}catch(Throwable t){
				// Printed whether or not debugMode is on, before the property-based fallback runs.
				System.out.println("Error while getting Proxy Configuration using Java 1.4 calls");
				t.printStackTrace();
				
				// Fall back to old method
				loadBrowserConfOldFashionned(props);				
			}
		}else{
			loadUserDefinedConf(props);
		}
	}
	
	/**
	 * AUTO_MODE is set only for a non-blank auto URL; the proxy list is read only when the config
	 * type is "manual".
	 */
	private void loadUserDefinedConf(Properties props){
		System.out.println("Loading Proxy Configuration from User Defined parameters (entered in Java plugin control panel)");
		String autoURL = props.getProperty("javaplugin.proxy.auto.url");
		String configType = props.getProperty("javaplugin.proxy.config.type");

		if(autoURL != null && autoURL.trim().length() > 0){
			this.mode |= AUTO_MODE; 
			this.automaticScriptURL = autoURL.trim();
		}

		if(configType != null && configType.trim().equals("manual")){
			String proxyList = props.getProperty("javaplugin.proxy.config.list");

			if(proxyList != null && proxyList.trim().length() > 0){
				// Entries are separated by ";", for example "http=p1:80;ftp=p2:21".
				StringTokenizer st = new StringTokenizer(proxyList, ";");
				while(st.hasMoreTokens()){
					String token = st.nextToken().trim();

					String protocol = null;
					String hostport = null;

					int idx1 = token.indexOf("=");

					// For example "http=proxy:8080" gives protocol "http" and hostport
					// "proxy:8080", while "=x" and "http=" fail this test and the whole token
					// becomes the hostport.
					if(idx1 > 0 && idx1 < token.length() - 1){
						protocol = token.substring(0, idx1);
						hostport = token.substring(idx1 + 1);
					}else{
						hostport = token;
					}

					if(hostport != null && hostport.length() > 0){
						if(protocol != null){
							addProxyForProtocol(protocol, getProxy(hostport));						
						}else{
							// An entry with no protocol applies the same host:port to each
							// protocol key of protocol2PptyNames, calling getProxy once per key.
							Enumeration enumeration = protocol2PptyNames.keys();
		
							while(enumeration.hasMoreElements()){
								protocol = (String) enumeration.nextElement(); 
								addProxyForProtocol(protocol, getProxy(hostport)); 
							}
						}
						// Set for any non-empty hostport, even when the token had no "=".
						this.mode |= MANUAL_MODE;
					}
				}
				// Bypass list is only read once a manual proxy is set
				if((this.mode & MANUAL_MODE) != 0){
					String proxyBypassList = props.getProperty("javaplugin.proxy.config.bypass"); 

					if(proxyBypassList != null){
						// Bypass entries may be separated by ";" or ",".
						st = new StringTokenizer(proxyBypassList, ";,");
						while(st.hasMoreTokens()){
							addProxyBypassForHostOrDomain(st.nextToken().trim());
						}
					}
				}
			}  
		}
	}
	
	/**
	 * Handles only the "manual" type; for "auto" it prints a message and registers nothing.
	 */
	private void loadBrowserConfOldFashionned(Properties props){
		System.out.println("--> trying to get information from Java System properties");

		String configType = props.getProperty("javaplugin.proxy.config.type");

		if(configType != null && configType.trim().equals("auto")){
			System.out.println("ProxyConfiguration : automatic proxy not supported in this mode.");			
		}
		
		if(configType != null && configType.trim().equals("manual")){
			props.getProperty("javaplugin.proxy.forallprotocols");
			String proxyList = props.getProperty("javaplugin.proxy.config.list");
			
			if(proxyList != null && proxyList.trim().length() > 0){ 
				StringTokenizer st = new StringTokenizer(proxyList, ";");
				while(st.hasMoreTokens()){
					String token = st.nextToken().trim();
				
					String protocol = null;
					String hostport = null;

					int idx1 = token.indexOf("=");

					// Uses the same split rule as loadUserDefinedConf: the "=" must be neither the
					// first nor the last character.
					if(idx1 > 0 && idx1 < token.length() - 1){
						protocol = token.substring(0, idx1);
						hostport = token.substring(idx1 + 1);
					}else{
						hostport = token;
					}
				
					if(hostport != null && hostport.length() > 0){
						if(protocol != null){
							addProxyForProtocol(protocol, getProxy(hostport));						
						}else{
							// As in loadUserDefinedConf, a protocol-less entry is registered for
							// each key of protocol2PptyNames.
							Enumeration enumeration = protocol2PptyNames.keys();

							while(enumeration.hasMoreElements()){
								protocol = (String) enumeration.nextElement();
								addProxyForProtocol(protocol, getProxy(hostport));						
							}
						}
						this.mode |= MANUAL_MODE;
					}
				}
				// Bypass list is only read once a manual proxy is set
				if((this.mode & MANUAL_MODE) != 0){
					String proxyBypassList = props.getProperty("javaplugin.proxy.config.bypass"); 

					if(proxyBypassList != null){
						st = new StringTokenizer(proxyBypassList, ";,");
						while(st.hasMoreTokens()){
							addProxyBypassForHostOrDomain(st.nextToken().trim());
						}
					}
				}
			}  
		}
	}
	
}
