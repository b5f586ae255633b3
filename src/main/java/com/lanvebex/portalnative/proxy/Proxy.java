/*
 * Holds a proxy's host and port, with an authorization string and validity flag for subclasses;
 * NOPROXY is a shared NoProxy instance created at class load.
 */
package com.lanvebex.portalnative.proxy;

class Proxy {
    public static Proxy NOPROXY = new NoProxy();

    protected boolean _authIsValid = true;
    protected String _authorization;
    private String _host;
    private int _port;

    public Proxy(final String iHost, final int iPort) {
        _host = iHost;
        _port = iPort;
    }

    public String toString() {
        return "Proxy [" + getHost() + ":" + getPort() + "]";
    }

    public String getHost() {
        return _host;
    }

    public int getPort() {
        return _port;
    }
}
