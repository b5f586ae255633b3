package com.lanvebex.catweb.base.net.url;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Sends URLs to the portal session running on this machine. A running session
 * listens on the startup port and reads the URLs, one a line, on the URL port.
 */
public class SendURL {

    public static final int DEFAULT_URL_PORT = 14820;
    public static final int DEFAULT_STARTUP_PORT = 14821;

    private int urlPort = DEFAULT_URL_PORT;
    private int startupPort = DEFAULT_STARTUP_PORT;

    public void setURLPort(int port) {
        urlPort = port;
    }

    public void setStartupPort(int port) {
        startupPort = port;
    }

    /**
     * Returns false when no session listens on the startup port, or on any I/O error.
     */
    public boolean sendURLsToRunningPortal(String[] urls) {
        InetAddress local = InetAddress.getLoopbackAddress();
        try {
            new Socket(local, startupPort).close();
        } catch (IOException ioe) {
            return false;
        }

        try {
            Socket socket = new Socket(local, urlPort);
            try {
                OutputStream out = socket.getOutputStream();
                for (int i = 0; i < urls.length; i++) {
                    out.write((urls[i] + "\n").getBytes("UTF-8"));
                }
                out.flush();
            } finally {
                socket.close();
            }
            return true;
        } catch (IOException ioe) {
            return false;
        }
    }
}
