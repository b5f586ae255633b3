package com.lanvebex.portalnative.proxy;

import java.io.IOException;
import java.net.URLConnection;

/**
 * DESCRIPTION : gives ProxyConfiguration the real connection behind a wrapper, which it may
 * destroy and ask again when it retries through another proxy.
 **/
public interface URLConnectionProvider {
    /**
     * DESCRIPTION : the current connection, created again after destroyConnection.
     **/
    public URLConnection getConnection() throws IOException;

    public void destroyConnection();

    /**
     * DESCRIPTION : indicates if the DSAuthenticator on a proxy logon can display a UI without security issue.
     **/
    public boolean isProxyLogonSafe();

    public void setProxyLogonSafe(boolean isProxyLogonSafe);
}
