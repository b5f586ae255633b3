/*
 * Runs main2 on a Codebase built with "startup.properties" and a run.properties naming
 * plug.StandInPlug. It expects a frame titled ERROR whose first label reads "Cannot contact
 * server", and expects DSARStartup2's static classLoader to remain null.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Label;
import org.junit.Test;

/**
 * Job 2: without startup.properties the application mode opens the error window.
 */
public class ErrorWindowTest {

    @Test
    public void serverThatCannotBeReadOpensTheErrorWindow() throws Exception {
        new Codebase("startup.properties").runProperties("applet=plug.StandInPlug\n");

        DSARStartup.main2(new String[0]);

        Frame error = Codebase.showing("ERROR");
        assertEquals("Cannot contact server", ((Label) error.getComponent(0)).getText());
        assertNull(DSARStartup2.classLoader);
    }
}
