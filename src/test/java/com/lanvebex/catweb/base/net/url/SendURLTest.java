/*
 * Checks that SendURL writes URLs only when something accepts on its startup port, and that
 * WebStarter turns a URLList parameter into an array and then into numbered session parameters.
 * The first test binds two loopback server sockets on free ports and points SendURL at them. The
 * second test feeds parameters through an anonymous AppletStub.
 */
package com.lanvebex.catweb.base.net.url;

import static org.junit.Assert.*;

import com.lanvebex.portallauncher.webstarter.WebStarter;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.Properties;
import org.junit.Test;

/**
 * Job 6: URLs go to a running session on this machine, else to the new session's parameters.
 */
public class SendURLTest {

    @Test
    public void urlsAreSentOnlyWhenASessionListens() throws Exception {
        // Port 0 lets the system pick free ports, and both sockets listen on the loopback address
        // that SendURL connects to.
        ServerSocket startup = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        ServerSocket urls = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        SendURL sendURL = new SendURL();
        sendURL.setStartupPort(startup.getLocalPort());
        sendURL.setURLPort(urls.getLocalPort());

        // The send closes its socket before it returns, so the accept below still gets the queued
        // connection with both lines buffered.
        assertTrue(sendURL.sendURLsToRunningPortal(new String[] { "http://a/1", "http://b/2" }));
        Socket got = urls.accept();
        BufferedReader in = new BufferedReader(new InputStreamReader(got.getInputStream()));
        assertEquals("http://a/1", in.readLine());
        assertEquals("http://b/2", in.readLine());
        // Null, the end of the stream, shows the sender closed its socket after the last line.
        assertNull(in.readLine());

        // the URL port closed: an I/O error
        urls.close();
        // The startup socket still listens, so the probe passes and the false result comes from
        // the refused URL connection.
        assertFalse(sendURL.sendURLsToRunningPortal(new String[] { "http://a/1" }));
        // no session listens on the startup port
        startup.close();
        sendURL.setURLPort(new ServerSocket(0).getLocalPort());
        // Now the startup probe itself is refused, so false comes back before the URL port is
        // tried.
        assertFalse(sendURL.sendURLsToRunningPortal(new String[] { "http://a/1" }));
    }

    @Test
    public void webStarterSplitsTheListAndMakesTheSessionParameters() throws Exception {
        WebStarter starter = new WebStarter();
        starter.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return name.equals("URLList") ? "http://a/1;http://b/2" : null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) {}
        });
        String[] list = starter.getURLsList();
        assertEquals(Arrays.asList("http://a/1", "http://b/2"), Arrays.asList(list));

        Properties params = new Properties();
        starter.addURLsToParameters(params, list);
        // NbObj counts the URLs, and the Obj indexes start at 0 in list order.
        assertEquals("2", params.get("NbObj"));
        assertEquals("PortalURL", params.get("Obj.1.Type"));
        assertEquals("http://b/2", params.get("Obj.1.Value"));
        assertEquals("http://a/1", params.get("Obj.0.Value"));
        // An empty list adds nothing, not even a count of zero.
        starter.addURLsToParameters(params = new Properties(), new String[0]);
        assertTrue(params.isEmpty());
    }
}
