/*
 * Sets up local servers and a PAC file, configures ProxyConfiguration through system properties,
 * and downloads through it. The first test needs a web server that also answers proxy requests, a
 * socket that drops each connection, and an HttpProxy that requires a user and password, each
 * started before the downloads. The Answering authenticator answers proxy challenges without a
 * dialog, and its first answer is refused. The later tests build configurations directly from an
 * INS file, from a prefs.js in a temporary home, and from the plugin's system properties.
 */
package com.lanvebex.portalnative.proxy;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import standin.HttpProxy;
import standin.WebServer;

/**
 * Job 8: downloads through ProxyConfiguration: the PAC's proxies tried in order, the proxy's
 * authentication retried with the credentials the authenticator gives, the cookies sent; an INS
 * file that turns the proxy off; and the Netscape and plugin variants of the configuration.
 */
public class ProxyConnectTest {

    /** The authenticator that the CustomAuthenticator property names: answers without a dialog. */
    public static class Answering implements DSAuthenticator {
        /**
         * The list is static, so it collects the calls made to every instance across the whole
         * run.
         */
        static final List<String> asked = new ArrayList<String>();
        public boolean schemeSupported(String scheme) { return "Basic".equals(scheme); }
        public String authString(URL proxy, String scheme, String realm, boolean safe) {
            asked.add(proxy.getPort() + " " + realm);
            // The first call returns a fixed string that differs from the encoding of
            // portal:secret, so the proxy refuses it. Every later call returns portal:secret in
            // Base64.
            return asked.size() == 1 ? "d3Xefdh1k0Ptquk=" : java.util.Base64.getEncoder().encodeToString("portal:secret".getBytes());
        }
        public void setDefaultUserNameAndPassword(String user, String password) {}
    }

    /**
     * Binds port 0 to learn a free port and then closes it, so HttpProxy can bind that number
     * afterwards.
     */
    static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    @Test
    public void pacProxiesAreTriedInOrderAndAuthenticationIsRetried() throws Exception {
        File root = Files.createTempDirectory("site").toFile();
        new File(root, "order").mkdir();
        Files.write(new File(root, "order/a.txt").toPath(), "ordered".getBytes());
        HttpServer web = WebServer.start(0, root, 0);
        // answers with the Cookie header of the request that reaches it
        web.createContext("/auth", exchange -> {
            // String.valueOf turns a missing Cookie header into the text null, so the body shows
            // whether any cookie arrived.
            byte[] cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).getBytes();
            exchange.sendResponseHeaders(200, cookie.length);
            exchange.getResponseBody().write(cookie);
            exchange.close();
        });
        int webPort = web.getAddress().getPort();
        // a proxy that drops every connection, tried first
        final ServerSocket dropping = new ServerSocket(0);
        final List<String> dropped = new ArrayList<String>();
        new Thread(() -> {
            try {
                while (true) {
                    // Each accepted connection is closed at once and logged; the loop ends only
                    // when accept throws.
                    dropping.accept().close();
                    dropped.add("dropped");
                }
            } catch (Exception e) {
            }
        }).start();
        int authPort = freePort();
        new Thread(() -> {
            try {
                // The proxy is started with its port and with the same user and password that the
                // authenticator's later answers encode.
                HttpProxy.main(new String[] { "" + authPort, "portal", "secret" });
            } catch (Exception e) {
            }
        }).start();
        File pac = new File(root, "proxy.pac");
        // URLs containing /order/ get four choices in turn: a SOCKS entry on port 1, the dropping
        // socket, the web server, then DIRECT. Every other URL goes to the authenticating proxy.
        Files.write(pac.toPath(), ("function FindProxyForURL(url, host) {\n"
            + " if (shExpMatch(url, '*/order/*')) return 'SOCKS 127.0.0.1:1; PROXY 127.0.0.1:" + dropping.getLocalPort()
            + "; PROXY 127.0.0.1:" + webPort + "; DIRECT';\n"
            + " return 'PROXY 127.0.0.1:" + authPort + "'; }\n").getBytes());
        System.setProperty("proxycfg.mode", "AUTO");
        System.setProperty("proxycfg.autoProxyURL", pac.toURI().toString());
        System.setProperty("CustomAuthenticator", Answering.class.getName());
        // Cookies holds name|value, which reaches the server as the header a=1.
        System.setProperty("Cookies", "a|1");
        System.setProperty("http.nonProxyHosts", "");
        // Gives the two threads time to start listening before the first download.
        Thread.sleep(300);

        ProxyConfiguration pc = ProxyConfiguration.getInstance();
        // getInstance takes its settings from the proxycfg properties set above.
        assertTrue(pc.isRestoredFromSystemProperties());
        // nothing listens on that port: the file comes through the second proxy, the web server,
        // which answers a proxy request for its own files
        assertEquals("ordered", new String(pc.openStream(new URL("http://127.0.0.9:1/order/a.txt")).readAllBytes()));
        // The dropping socket saw at least one connection, so that proxy was tried before the web
        // server.
        assertFalse(dropped.isEmpty());
        // the request retried with the right credentials still carries the cookies
        assertEquals("a=1", new String(pc.openStream(new URL("http://127.0.0.1:" + webPort + "/auth/b.txt")).readAllBytes()));
        // Both challenges came from the authenticating proxy with the realm "portal proxy", one
        // for each answer given.
        assertEquals(List.of(authPort + " portal proxy", authPort + " portal proxy"), Answering.asked);
        web.stop(0);
    }

    @Test
    public void anInsFileThatTurnsTheProxyOffLeavesEveryDownloadDirect() throws Exception {
        File root = Files.createTempDirectory("site").toFile();
        Files.write(new File(root, "a.txt").toPath(), "direct".getBytes());
        File ins = new File(root, "off.ins");
        Files.write(ins.toPath(), "[Proxy]\nProxy_Enable=0\nHTTP_Proxy_Server=127.0.0.1:1\n".getBytes());
        HttpServer web = WebServer.start(0, root, 0);
        ProxyConfiguration pc = new ProxyConfiguration();
        // AUTO mode with an INS file as the script, which turns the proxy off when read.
        pc.mode = ProxyConfiguration.AUTO_MODE;
        pc.automaticScriptURL = ins.toURI().toString();
        URL url = new URL("http://127.0.0.1:" + web.getAddress().getPort() + "/a.txt");
        // the download that reads the INS file goes direct, and so does the next one
        for (int i = 0; i < 2; i++) {
            // Each pass opens and connects through pc and then reads from the wrapped connection.
            // The proxy named in the INS file, on port 1, has nothing listening.
            URLConnectionProvider connection = (URLConnectionProvider) pc.openConnection(url);
            pc.connect(connection);
            assertEquals("direct", new String(connection.getConnection().getInputStream().readAllBytes()));
        }
        // After reading the INS file the configuration stays in DIRECT mode.
        assertEquals(ProxyConfiguration.DIRECT_MODE, pc.mode);
        web.stop(0);
    }

    @Test
    public void netscapePrefsAndPluginSettingsGiveTheManualProxies() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        Files.write(new File(home, "prefs.js").toPath(), ("user_pref(\"network.proxy.type\", 1);\n"
            + "user_pref(\"network.proxy.http\", \"cache.invalid\");\nuser_pref(\"network.proxy.http_port\", 3128);\n"
            + "user_pref(\"network.proxy.no_proxies_on\", \"build.invalid, *.corp.invalid\");\n").getBytes());
        String userHome = System.getProperty("user.home");
        // The Netscape configuration reads prefs.js from user.home during init, so the home is
        // swapped only around that call.
        System.setProperty("user.home", home.getPath());
        NSProxyConfiguration ns = new NSProxyConfiguration();
        ns.init();
        System.setProperty("user.home", userHome);
        // proxy.type 1 gives manual mode, with an http proxy only.
        assertEquals(ProxyConfiguration.MANUAL_MODE, ns.mode);
        assertEquals("cache.invalid", ns.findProxyForProtocol("http").getHost());
        assertNull(ns.findProxyForProtocol("ftp"));
        assertTrue(ns.bypassProxyForHost("a.corp.invalid", 80));
        // no_proxies_on is split on commas, with spaces trimmed, and takes both plain hosts and *
        // patterns.
        assertTrue(ns.bypassProxyForHost("build.invalid", 80));

        System.setProperty("javaplugin.proxy.usebrowsersettings", "false");
        System.setProperty("javaplugin.proxy.config.type", "manual");
        System.setProperty("javaplugin.proxy.config.list", "http=cache.invalid:3128;ftp=ftp.invalid:21");
        System.setProperty("javaplugin.proxy.auto.url", "http://pac.invalid/proxy.pac");
        SUNAppletProxyConfiguration plugin = new SUNAppletProxyConfiguration();
        plugin.init();
        // With browser settings off, the plugin properties give both a manual list and an auto
        // URL, so both mode bits are set.
        assertEquals(ProxyConfiguration.MANUAL_MODE | ProxyConfiguration.AUTO_MODE, plugin.mode);
        assertEquals(21, plugin.findProxyForProtocol("ftp").getPort());
        assertEquals("http://pac.invalid/proxy.pac", plugin.automaticScriptURL);
        // the browser's settings: no plugin API here, so the manual list of the system properties
        System.setProperty("javaplugin.proxy.usebrowsersettings", "true");
        SUNAppletProxyConfiguration browser = new SUNAppletProxyConfiguration();
        browser.init();
        // Only MANUAL here: the auto URL still set in the system properties is not taken when the
        // browser's settings are used.
        assertEquals(ProxyConfiguration.MANUAL_MODE, browser.mode);
        assertEquals(21, browser.findProxyForProtocol("ftp").getPort());
    }
}
