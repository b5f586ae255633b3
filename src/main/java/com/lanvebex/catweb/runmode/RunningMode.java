package com.lanvebex.catweb.runmode;

/**
 * How the client runs, set by DSARStartup: 2 application with a server,
 * 3 nomad application, 4 applet in a browser or plain main.
 */
public class RunningMode {
    public static int RUNNING_MODE;
}
