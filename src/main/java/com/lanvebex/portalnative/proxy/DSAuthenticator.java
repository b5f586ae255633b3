package com.lanvebex.portalnative.proxy;

import java.net.URL;

/**
 * DESCRIPTION : DSAuthenticator answers an authentication challenge from a server or proxy.
 * The CustomAuthenticator property may name another implementation.
 **/
public interface DSAuthenticator {
    /**
     * DESCRIPTION : indicates whether the authenticator can answer to this scheme request.
     **/
    public boolean schemeSupported(String iScheme);

    /**
     * DESCRIPTION : returns the authorization string for the challenge, or null when there is none.
     * A UI may be shown only when isProxyLogonSafe is true.
     **/
    public String authString(URL iUrlToProxy, String iScheme, String iRealm, boolean isProxyLogonSafe);

    /**
     * DESCRIPTION : the values proposed to the user on the next prompt.
     **/
    public void setDefaultUserNameAndPassword(String iDefaultUserName, String iDefaultPassword);
}
