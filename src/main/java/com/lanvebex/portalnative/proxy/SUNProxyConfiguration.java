/*
 * Registers the configuration's authenticator, wrapped in HttpAuthenticatorWrapper, as the default
 * for the sun HTTP connection class. When that registration worked, sun HTTP connections get their
 * proxy by setting it for the URL's protocol and then connecting through SecurityCalls; any other
 * case goes to the parent's connectWithProxy.
 */
package com.lanvebex.portalnative.proxy;

import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.IOException;
import java.net.URLConnection;

import sun.net.www.protocol.http.HttpURLConnection;

public class SUNProxyConfiguration extends ProxyConfiguration {
 
	/**
	 * True only after setDefaultAuthenticator returned without throwing.
	 */
	protected boolean defaultAuthenticatorIsSet =  false;
	 
	/**
	 * Registers the authenticator as the default authenticator of the sun HTTP connection.
	 */
	protected SUNProxyConfiguration(){
		if(getAuthenticator() != null){
			try{  
				HttpURLConnection.setDefaultAuthenticator(new HttpAuthenticatorWrapper(getAuthenticator()));		
				defaultAuthenticatorIsSet = true;
			}catch(Throwable t){
				if(ProxyConfiguration.debugMode){
					System.out.println("SUNProxyConfiguration ERROR: couldn't set DefaultAuthenticator");
					t.printStackTrace();
				}				
			}
		}
	}
 
	protected void connectWithProxy(URLConnectionProvider iConnectionProvider, Proxy iProxy)
	throws IOException {

		URLConnection iConnection = iConnectionProvider.getConnection();

		if(defaultAuthenticatorIsSet && iConnection instanceof HttpURLConnection){
			String protocol = iConnection.getURL().getProtocol().toLowerCase();
			setProxyForProtocol(protocol, iProxy); 
			SecurityCalls.getInstance().connect(iConnection);
		}else{
			super.connectWithProxy(iConnectionProvider, iProxy);
		}
	}
 
}
