/*
 * Sends System.out and System.err through one PrintStream over a LogFileOutputStream writing to a
 * temporary file, and prints one line. It then calls finalize directly and checks that both
 * streams point again at the console passed to setPrintStream. It also checks that the file holds
 * the line followed by a closing banner.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.Test;

/**
 * Job 11: the log file that System.out and System.err are sent to.
 */
public class LogFileOutputStreamTest {

    @Test
    public void logFileGivesTheConsoleBackWhenFinalized() throws Throwable {
        PrintStream console = System.out;
        File log = File.createTempFile("portal", ".log");
        LogFileOutputStream stream = new LogFileOutputStream(log.getPath());
        stream.setPrintStream(console);
        // Autoflush makes println push the line through to the stream at once.
        PrintStream toLog = new PrintStream(stream, true);
        System.setOut(toLog);
        System.setErr(toLog);
        System.out.println("in the log");
        try {
            // finalize is called by hand because the garbage collector might never run it; it has
            // to restore both out and err to the stream given to setPrintStream.
            stream.finalize();
            assertSame(console, System.out);
            assertSame(console, System.err);
        } finally {
            System.setOut(console);
        }
        assertTrue(new String(Files.readAllBytes(log.toPath())).startsWith("in the log\n--------- The Portal Java LogFileOutputStream"));
    }
}
