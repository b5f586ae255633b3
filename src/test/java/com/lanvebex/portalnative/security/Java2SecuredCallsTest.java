/*
 * Checks that Java2SecuredCalls returns the native window, display and visual of a shown canvas.
 * It also checks that its file, process, socket, property and thread calls give the same results
 * as doing the work directly. A third test makes each call fail and expects the matching
 * IOException type to reach the caller.
 */
package com.lanvebex.portalnative.security;

import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import org.junit.Test;

/**
 * Job 11: the privileged calls of Java 2 plugs, the native window ones through the JAWT bridge.
 */
public class Java2SecuredCallsTest {

    @Test
    public void nativeWindowCallsGiveTheCanvasWindowDisplayAndVisual() throws Exception {
        // The frame needs a display, because AWT throws HeadlessException when a Frame is created
        // in a headless VM, so this test cannot run there.
        Frame frame = new Frame();
        Canvas canvas = new Canvas();
        frame.add(canvas);
        frame.setSize(100, 100);
        // Showing the frame gives the canvas its native window; the last assertion shows that a
        // canvas never shown gets handle 0.
        frame.setVisible(true);
        try {
            long window = Java2SecuredCalls.getWindowHandleX(canvas);
            assertTrue(window != 0);
            // A second call must return the same handle, so the handle belongs to the canvas and
            // is not made anew on each call.
            assertEquals(window, Java2SecuredCalls.getWindowHandleX(canvas));
            assertTrue(Java2SecuredCalls.getDisplay(canvas) != 0);
            assertTrue(Java2SecuredCalls.getVisualID(canvas) != 0);
            Java2SecuredCalls.lock(canvas);
            Java2SecuredCalls.unlock(canvas);
            // a canvas never shown has no native window
            assertEquals(0, Java2SecuredCalls.getWindowHandleX(new Canvas()));
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void privilegedCallsDoTheRealWork() throws Exception {
        File file = File.createTempFile("secured", ".txt");
        FileOutputStream out = Java2SecuredCalls.newFileOutputStream(file);
        out.write("abc".getBytes());
        out.close();
        assertEquals("abc", new String(Java2SecuredCalls.newFileInputStream(file).readAllBytes()));
        assertEquals(file, Java2SecuredCalls.getFile(file.getPath()));

        // The child reads X only from the environment array passed in, so the output 42 shows that
        // the array reached the process; a shell named sh must exist.
        Process p = Java2SecuredCalls.exec(new String[] { "sh", "-c", "echo $X" }, new String[] { "X=42" });
        assertEquals("42\n", new String(p.getInputStream().readAllBytes()));

        ServerSocket server = new ServerSocket(0);
        Socket client = Java2SecuredCalls.newSocket(Java2SecuredCalls.getInetAddressByName("127.0.0.1"), server.getLocalPort());
        Socket accepted = Java2SecuredCalls.accept(server);
        // The accepted socket's remote port equals the client's local port only when the two
        // sockets are the two ends of one connection.
        assertEquals(client.getLocalPort(), accepted.getPort());
        client.close();
        accepted.close();
        server.close();

        assertEquals(System.getProperty("user.home"), Java2SecuredCalls.getSystemProperty("user.home"));
        assertTrue(Java2SecuredCalls.isCurrentThread(Thread.currentThread()));
        Thread sleeper = new Thread(() -> { try { Thread.sleep(60000); } catch (InterruptedException e) {} });
        sleeper.start();
        // The sleeper would otherwise sleep 60 s, so it can be dead after the 5 s join only if
        // stopThread ended it.
        Java2SecuredCalls.stopThread(sleeper, new Error());
        sleeper.join(5000);
        assertFalse(sleeper.isAlive());
        Files.delete(file.toPath());
    }

    @Test
    public void failedPrivilegedCallsThrowTheirIOException() throws Exception {
        File missing = new File(Files.createTempDirectory("secured").toFile(), "missing");
        assertThrows(java.io.FileNotFoundException.class, () -> Java2SecuredCalls.newFileInputStream(missing));
        assertThrows(java.io.FileNotFoundException.class, () -> Java2SecuredCalls.newFileOutputStream(new File(missing, "a")));
        assertThrows(java.io.IOException.class, () -> Java2SecuredCalls.exec(new String[] { missing.getPath() }, null));
        ServerSocket server = new ServerSocket(0);
        int port = server.getLocalPort();
        // Closing the server frees the port, so nothing listens there and every later connection
        // to it is refused.
        server.close();
        assertThrows(java.net.ConnectException.class, () -> Java2SecuredCalls.newSocket(java.net.InetAddress.getLoopbackAddress(), port));
        // openConnection does not connect yet, so connect and getInputStream each make the refused
        // attempt themselves.
        java.net.URLConnection connection = new java.net.URL("http://127.0.0.1:" + port + "/").openConnection();
        assertThrows(java.net.ConnectException.class, () -> Java2SecuredCalls.connect(connection));
        assertThrows(java.net.ConnectException.class, () -> Java2SecuredCalls.getInputStream(connection));
        assertThrows(java.net.SocketException.class, () -> Java2SecuredCalls.accept(server));
        // The .invalid top-level domain is reserved and never resolves, so the lookup fails.
        assertThrows(java.net.UnknownHostException.class, () -> Java2SecuredCalls.getInetAddressByName("no-such-host.invalid"));
    }
}
