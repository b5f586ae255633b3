package com.lanvebex.portallauncher.webstarter;

/**
 * This exception is thrown when a JVM was not found on the local host
 * (when starting the WebStarter).
 */

class JVMNotFoundException extends Exception {
    public JVMNotFoundException(String mess) {
        super(mess);
    }
}
