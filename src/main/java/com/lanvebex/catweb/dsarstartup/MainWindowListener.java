/*
 * Ends the whole Java process with status 0 when a window it listens to is being closed.
 */
package com.lanvebex.catweb.dsarstartup;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainWindowListener extends WindowAdapter {

    public void windowClosing(WindowEvent e) {
        System.exit(0);
    }

}
