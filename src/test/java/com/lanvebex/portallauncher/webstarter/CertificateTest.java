/*
 * Sets java.vendor so that SecurityCalls.getInstance returns NSSecurityCalls, then initialises a
 * WebStarter inside a Frame. Its stub's context is a proxy that records every showDocument URL.
 * The test expects init to send the browser to installNScertif.html one level above the codebase
 * and to add no components. The codebase host ends in .invalid, a reserved name that never
 * resolves.
 */
package com.lanvebex.portallauncher.webstarter;

import static org.junit.Assert.*;

import com.lanvebex.portalnative.security.NSSecurityCalls;
import com.lanvebex.portalnative.security.SecurityCalls;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * Job 7: on a Netscape VM whose browser knows no signer of the web starter, the certificate check
 * fails and the certificate install page is shown instead of installing.
 */
public class CertificateTest {

    @Test
    public void failedCertificateCheckShowsTheCertificatePage() throws Exception {
        // The vendor property is set before getInstance so that the implementation it picks
        // matches that vendor.
        System.setProperty("java.vendor", "Netscape Communications Corporation");
        assertTrue(SecurityCalls.getInstance() instanceof NSSecurityCalls);

        final List<String> shown = new ArrayList<String>();
        // The proxy returns null for every AppletContext method and only records the first
        // argument of showDocument.
        final AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { AppletContext.class }, (proxy, method, args) -> {
                if (method.getName().equals("showDocument"))
                    shown.add(String.valueOf(args[0]));
                return null;
            });
        WebStarter starter = new WebStarter();
        // Only getCodeBase and getAppletContext return anything; init sees null for every
        // parameter and for the document base.
        starter.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { try { return new URL("http://server.invalid/portal/webstarter/"); } catch (Exception e) { return null; } }
            public String getParameter(String name) { return null; }
            public AppletContext getAppletContext() { return context; }
            public void appletResize(int width, int height) {}
        });
        // The applet is added to a Frame before init, so it already has a parent while init runs.
        Frame page = new Frame();
        page.add(starter);
        starter.init();
        // The page URL is the codebase text with ../installNScertif.html appended, not a resolved
        // path.
        assertEquals(List.of("http://server.invalid/portal/webstarter/../installNScertif.html"), shown);
        assertEquals(0, starter.getComponentCount());
        page.dispose();
    }
}
