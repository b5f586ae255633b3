/*
 * A file output stream that can remember an earlier PrintStream and point System.out and
 * System.err back to it when the garbage collector finalizes the stream.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class LogFileOutputStream extends FileOutputStream {

    private PrintStream systemPrintStream = null;

    public LogFileOutputStream(String name) throws IOException {
        super(name);
    }

    public void setPrintStream(PrintStream printStream) {
        systemPrintStream = printStream;
    }
 
    /**
     * The marker line goes to whatever System.out is at that moment. The switch happens only if a
     * stream was set and is not already System.out; otherwise the parent's finalize runs instead.
     */
    protected void finalize() throws Throwable {
        System.out.println("--------- The Portal Java LogFileOutputStream will be finalized ------");
        if (systemPrintStream!=null && System.out != systemPrintStream) {
            System.setOut(systemPrintStream);
            System.setErr(systemPrintStream);
            systemPrintStream.flush();
            System.out.println("--------- The Java Log is redirected to the Portal one ------");
        } else {
            super.finalize();
        }
    }

}
