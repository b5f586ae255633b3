/*
 * Serves the example codebase's parent folder over a local HTTP server and starts the applet
 * against it. It destroys the applet at once, waits for the loading threads whose names begin with
 * DSARStartup-, and checks that the plug never showed its started label.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.URL;
import org.junit.Test;
import standin.WebServer;

/**
 * Job 3: a page left while its plug still downloads stops the loading: the plug never starts.
 */
public class DestroyWhileLoadingTest {

    /** The example codebase, served slowly. */
    static class Slow extends Codebase {
        /**
         * served is set once the server has picked its port, and url() returns it in place of the
         * folder URL.
         */
        URL served;
        Slow() throws Exception {}
        URL url() { return served; }
    }

    @Test
    public void destroyStopsTheLoadingThread() throws Exception {
        Slow codebase = new Slow();
        // Port 0 lets the system choose a free port, which is then read back into the URL.
        HttpServer web = WebServer.start(0, codebase.dir.getParentFile(), 1000);
        codebase.served = new URL("http://127.0.0.1:" + web.getAddress().getPort() + "/java/");
        codebase.params.setProperty("applet", "plug.StandInPlug");
        codebase.params.setProperty("nocache", "true");
        // The applet is built directly and given the codebase as its stub, then run through init,
        // start and destroy in the order a browser calls them.
        DSARStartup2 applet = new DSARStartup2();
        applet.setStub(codebase);
        applet.init();
        applet.start();
        applet.destroy();
        // Each loading thread gets up to 30 seconds to end, so the check below sees the final
        // state rather than a load still running.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("DSARStartup-"))
                thread.join(30000);
        assertFalse(Codebase.labels(applet).contains("StandInPlug started"));
        web.stop(0);
    }
}
