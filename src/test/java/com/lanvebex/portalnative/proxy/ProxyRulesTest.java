/*
 * Checks, without a network, the rules behind each proxy choice in ProxyConfiguration. These are
 * the host pattern matcher and bypass list, how proxy strings become cached Proxy objects, and
 * storing and restoring the settings as Properties or a Hashtable. Further tests parse a proxy's
 * authenticate header, run PAC scripts through RhinoCalls with the PACFunctions helpers, and read
 * INS files that point to a PAC or hold manual settings. The last builds the Basic and cookie
 * header strings.
 */
package com.lanvebex.portalnative.proxy;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;
import org.junit.Test;

/**
 * Job 8: the rules every download's proxy choice rests on.
 */
public class ProxyRulesTest {

    static boolean matches(String host, String pattern) {
        // Compares from offset 0 of both byte arrays; with the last flag true, case is ignored, as
        // the Corp host shows.
        return ProxyConfiguration.matches(host.getBytes(), 0, pattern.getBytes(), 0, true);
    }

    @Test
    public void bypassListTakesHostsWithPortsPatternsAndTheLocalDomain() {
        assertTrue(matches("a.b.Corp.invalid", "*.corp.invalid"));
        // The dot after * is literal, so the bare domain does not match, and the pattern has to
        // reach the end of the host.
        assertFalse(matches("corp.invalid", "*.corp.invalid"));
        assertFalse(matches("a.corp.invalid.org", "*.corp.invalid"));
        // A backslash makes the * a literal star.
        assertTrue(matches("x*y", "x\\*y"));
        assertFalse(matches("xzy", "x\\*y"));

        ProxyConfiguration pc = new ProxyConfiguration();
        // An entry with a port bypasses that port only; one without a port bypasses every port.
        pc.addProxyBypassForHostOrDomain("build.invalid:8080");
        pc.addProxyBypassForHostOrDomain("*.corp.invalid");
        pc.addProxyBypassForHostOrDomain("plain.invalid");
        assertTrue(pc.bypassProxyForHost("build.invalid", 8080));
        assertFalse(pc.bypassProxyForHost("build.invalid", 80));
        assertTrue(pc.bypassProxyForHost("a.corp.invalid", 80));
        assertFalse(pc.bypassProxyForHost("corp.invalid", 80));
        assertTrue(pc.bypassProxyForHost("plain.invalid", 1));
        // An empty host is bypassed.
        assertTrue(pc.bypassProxyForHost("", 80));
        // this machine itself is never proxied
        assertTrue(pc.bypassProxyForHost(PACFunctions.getLocalAddress().getHostAddress(), 80));
    }

    @Test
    public void proxyStringsParseToOneProxyEachAndStoreRestoreKeepsTheSettings() {
        ProxyConfiguration pc = new ProxyConfiguration();
        // host:port is split at the colon. getProxy keeps one object per host and port, so the
        // same pair gives the same instance.
        Proxy cache = pc.getProxy("cache.invalid:3128");
        assertEquals("cache.invalid", cache.getHost());
        assertEquals(3128, cache.getPort());
        assertSame(cache, pc.getProxy("cache.invalid", 3128));
        assertEquals(8080, pc.getProxy("cache.invalid").getPort());
        // A missing or non-numeric port falls back to 8080.
        assertEquals(8080, pc.getProxy("cache.invalid:x").getPort());
        // With nothing before the colon, the whole string stays as the host.
        assertEquals(":3128", pc.getProxy(":3128").getHost());
        assertNull(Proxy.NOPROXY.getHost());

        Properties saved = new Properties();
        saved.put("proxycfg.mode", "MANUAL|AUTO");
        saved.put("proxycfg.http", "cache.invalid:3128");
        // <local> is kept in the list next to the hosts and patterns.
        saved.put("proxycfg.proxyBypassList", "<local>;build.invalid;*.corp.invalid");
        saved.put("proxycfg.autoProxyURL", "http://pac.invalid/proxy.pac");
        // restore gives true when it finds settings. store writes back exactly the four keys
        // given, so the round trip is equal.
        assertTrue(pc.restore(saved));
        Properties again = new Properties();
        pc.store(again);
        assertEquals(saved, again);
        // An empty set holds no settings and gives false.
        assertFalse(new ProxyConfiguration().restore(new Properties()));

        Hashtable table = pc.storeToHashtable();
        assertEquals("cache.invalid", table.get("http.proxyHost"));
        // In the Hashtable form the bypass list is joined with |, and <local> leaves it to become
        // http.nonProxyLocalHosts true.
        assertEquals("*.corp.invalid|build.invalid", table.get("http.nonProxyHosts"));
        assertEquals("true", table.get("http.nonProxyLocalHosts"));
        ProxyConfiguration restored = new ProxyConfiguration();
        restored.restoreFromHashtable(table);
        // restoreFromHashtable followed by storeToHashtable reproduces the same table.
        assertEquals(table, restored.storeToHashtable());
        // A configuration with nothing set reports http.proxySet false.
        assertEquals("false", new ProxyConfiguration().storeToHashtable().get("http.proxySet"));
    }

    @Test
    public void schemeAndRealmComeFromTheAuthenticateHeader() {
        ProxyConfiguration pc = new ProxyConfiguration();
        // The scheme is the first word. The realm's quotes are removed, and the realm key is read
        // in any case.
        assertArrayEquals(new String[] { "Basic", "corp proxy" }, pc.parseSchemeAndRealm("Basic realm=\"corp proxy\""));
        assertArrayEquals(new String[] { "Digest", "x" }, pc.parseSchemeAndRealm("Digest REALM=x"));
        // With no header, or no scheme before realm=, the scheme defaults to Basic and the realm
        // to (unknown).
        assertArrayEquals(new String[] { "Basic", "(unknown)" }, pc.parseSchemeAndRealm(null));
        assertArrayEquals(new String[] { "Basic", "(unknown)" }, pc.parseSchemeAndRealm("realm=x"));
    }

    @Test
    public void pacScriptsRunWithTheirFunctionsAndInsFilesLeadToThemOrToManualSettings() throws Exception {
        // Each branch tests one PAC helper: isPlainHostName, dnsDomainIs with dnsDomainLevels,
        // isInNet and shExpMatch. Each URL below takes exactly one branch.
        String pac = "function FindProxyForURL(url, host) {\n"
            + " if (isPlainHostName(host)) return 'DIRECT';\n"
            + " if (dnsDomainIs(host, '.corp.invalid') && dnsDomainLevels(host) == 2) return 'PROXY inner.invalid:81';\n"
            + " if (isInNet(host, '10.1.0.0', '255.255.0.0')) return 'PROXY net.invalid:82';\n"
            + " if (shExpMatch(url, 'http://*/java/*')) return 'PROXY java.invalid:83; DIRECT';\n"
            + " return 'PROXY other.invalid:84'; }\n";
        assertEquals("DIRECT", RhinoCalls.findProxyForURL(new URL("http://intranet/x"), pac));
        // a.corp.invalid has two dots, so dnsDomainLevels gives 2.
        assertEquals("PROXY inner.invalid:81", RhinoCalls.findProxyForURL(new URL("http://a.corp.invalid/x"), pac));
        assertEquals("PROXY net.invalid:82", RhinoCalls.findProxyForURL(new URL("http://10.1.2.3/x"), pac));
        assertEquals("PROXY java.invalid:83; DIRECT", RhinoCalls.findProxyForURL(new URL("http://10.2.2.3/java/a.jar"), pac));
        assertEquals("PROXY other.invalid:84", RhinoCalls.findProxyForURL(new URL("http://10.2.2.3/x"), pac));
        // A script without FindProxyForURL gives null.
        assertNull(RhinoCalls.findProxyForURL(new URL("http://a/"), "var x = 1;"));

        File dir = Files.createTempDirectory("pac").toFile();
        File pacFile = new File(dir, "proxy.pac");
        Files.write(pacFile.toPath(), pac.getBytes());
        File ins = new File(dir, "auto.ins");
        // An INS file whose [URL] section names a PAC by AutoConfigJSURL makes the configuration
        // run that PAC.
        Files.write(ins.toPath(), ("[URL]\nAutoConfigJSURL=" + pacFile.toURI() + "\n").getBytes());
        ProxyConfiguration auto = new ProxyConfiguration();
        auto.mode = ProxyConfiguration.AUTO_MODE;
        auto.automaticScriptURL = ins.toURI().toString();
        assertEquals("PROXY other.invalid:84", auto.findProxyForURL(new URL("http://10.2.2.3/x")));

        File manual = new File(dir, "manual.ins");
        // Lines starting with ; are skipped. Proxy_Enable=1 with HTTP_Proxy_Server gives manual
        // settings, and the quoted Proxy_Override list becomes the bypass list.
        Files.write(manual.toPath(), "; settings\n[Proxy]\nProxy_Enable=1\nHTTP_Proxy_Server=cache.invalid:3128\nProxy_Override=\"*.corp.invalid;<local>\"\n".getBytes());
        final java.util.List<Proxy> used = new java.util.ArrayList<Proxy>();
        ProxyConfiguration fromIns = new ProxyConfiguration() {
            // connectWithProxy is overridden to record the chosen proxy instead of connecting.
            protected void connectWithProxy(URLConnectionProvider provider, Proxy proxy) { used.add(proxy); }
        };
        fromIns.mode = ProxyConfiguration.AUTO_MODE;
        fromIns.automaticScriptURL = manual.toURI().toString();
        // The INS file holds no script, so findProxyForURL gives null and the mode becomes MANUAL.
        assertNull(fromIns.findProxyForURL(new URL("http://10.2.2.3/x")));
        assertEquals(ProxyConfiguration.MANUAL_MODE, fromIns.mode);
        assertSame(fromIns.getProxy("cache.invalid:3128"), fromIns.findProxyForProtocol("http"));
        assertTrue(fromIns.bypassProxyForHost("a.corp.invalid", 80));
        // Use_Same_Proxy absent: the HTTP proxy serves https too
        fromIns.connect((URLConnectionProvider) fromIns.openConnection(new URL("https://10.2.2.3/x")));
        // connect tried exactly one proxy for the https URL.
        assertEquals(java.util.List.of(fromIns.getProxy("cache.invalid:3128")), used);
    }

    @Test
    public void pacFunctionsMatchWholePatternsAndDomainsAndRangesOverTheYearEndAndMidnight() throws Exception {
        String pac = "function FindProxyForURL(url, host) { return shExpMatch(host, '*.corp.invalid') ? 'DIRECT' : 'PROXY p:1'; }";
        assertEquals("DIRECT", RhinoCalls.findProxyForURL(new URL("http://a.corp.invalid/"), pac));
        assertEquals("PROXY p:1", RhinoCalls.findProxyForURL(new URL("http://a.corp.invalid.org/"), pac));
        // dnsDomainIs takes a dotted suffix over any number of levels before it.
        assertTrue(PACFunctions.dnsDomainIs("a.b.corp.invalid", ".corp.invalid"));
        assertFalse(PACFunctions.dnsDomainIs("a.b.corp.invalid", ".other.invalid"));

        java.util.Calendar now = java.util.Calendar.getInstance();
        // Ranges are built around the current time: at hour 14 the time range below runs from 16
        // round midnight to 15, and so holds 14.
        int year = now.get(java.util.Calendar.YEAR), month = now.get(java.util.Calendar.MONTH), hour = now.get(java.util.Calendar.HOUR_OF_DAY);
        // Arguments past the used ones are passed as the text undefined.
        String u = "undefined";
        // The names are indexed by Calendar month, 0 for JAN. In April (month 3) the range below
        // runs from JUN over the year end to MAY, and so holds APR.
        String[] months = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
        // With day, month and year at both ends, a range from last January to next December holds
        // today.
        assertTrue(PACFunctions.dateRange("1", "JAN", "" + (year - 1), "31", "DEC", "" + (year + 1), u));
        // A year that is not a number makes the range false.
        assertFalse(PACFunctions.dateRange("1", "JAN", "" + year, "31", "DEC", "x", u));
        // from two months ahead round the year end to next month: this month is in it
        assertTrue(PACFunctions.dateRange(months[(month + 2) % 12], months[(month + 1) % 12], u, u, u, u, u));
        // from two hours ahead round midnight to the next hour: this hour is in it
        assertTrue(PACFunctions.timeRange((hour + 2) % 24, "" + (hour + 1) % 24, u, u, u, u, u));
    }

    @Test
    public void basicAndCookieStrings() throws Exception {
        // makeBasicAuthorizationString is private and static, so it is called through reflection
        // with a null target.
        Method basic = BasicHttpAuthenticator.class.getDeclaredMethod("makeBasicAuthorizationString", String.class, String.class);
        basic.setAccessible(true);
        assertEquals("Ym9iOnB3", basic.invoke(null, " bob ", "pw"));
        // A password of a single space gives null.
        assertNull(basic.invoke(null, "bob", " "));
        BasicHttpAuthenticator authenticator = new BasicHttpAuthenticator();
        // The scheme name is matched without regard to case.
        assertTrue(authenticator.schemeSupported("BASIC"));
        assertFalse(authenticator.schemeSupported("Digest"));
        // no dialog where it is not safe to show one
        assertNull(authenticator.authString(new URL("http://proxy.invalid:3128/"), "Basic", "r", false));

        Hashtable cookies = new Hashtable();
        cookies.put("a", "2");
        // The Hashtable's name=value pairs follow the given string, joined by "; ". With a null
        // string only the pairs appear.
        assertEquals("x=1; a=2", CookieUtils.generateCookieString("x=1", cookies));
        assertEquals("a=2", CookieUtils.generateCookieString(null, cookies));
    }
}
