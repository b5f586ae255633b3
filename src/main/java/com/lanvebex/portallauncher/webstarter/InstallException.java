package com.lanvebex.portallauncher.webstarter;

/**
* Exception raised when an install can't be made
*/

class InstallException extends Exception {
    public InstallException(String mess) {
        super(mess);
    }
}
