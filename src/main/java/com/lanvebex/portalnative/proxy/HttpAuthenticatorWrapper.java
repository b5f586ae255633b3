package com.lanvebex.portalnative.proxy;

import java.net.URL;

import sun.net.www.protocol.http.HttpAuthenticator;

/**
 * DESCRIPTION : HttpAuthenticatorWrapper is the wrapper for the DSAuthenticator to respect the HttpAuthenticator behaviour. 
 **/
public class HttpAuthenticatorWrapper implements HttpAuthenticator{
    /**
     * Every call is delegated to this authenticator, so it must not be null.
     */
    DSAuthenticator _authenticator;
    
    /**
     * Basic constructor of HttpAuthenticatorWrapper to wrap the DSAuthenticator given in parameter.
     */
    public HttpAuthenticatorWrapper(DSAuthenticator iAuthenticator) {
	_authenticator = iAuthenticator;
    }
    
    
    /**
     * DESCRIPTION : indicates whether the scheme is supported. IE : whether the authenticator can answer to this scheme request. 
     **/
    public boolean schemeSupported(String iScheme){
       return _authenticator.schemeSupported(iScheme);
    }
    
    /**
     * DESCRIPTION : return authorization string indicating a DSAuthenticator correct result.
     **/
    public String authString(URL iUrlToProxy, String iScheme, String iRealm){
	// This interface call carries no per-connection flag, so the logon is always passed as safe to
	// prompt.
	return _authenticator.authString(iUrlToProxy, iScheme, iRealm, true);
    }

}
