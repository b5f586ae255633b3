package standin;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * STAND-IN for the CORBA tunnelling gateway or server, and for the target a plug talks to (none
 * of them part of this project): listens on the loopback address and prints, for each
 * connection, the bytes it receives, in hex and as text.
 *
 * Usage: java standin.Recorder <port>
 */
public class Recorder {
    public static void main(String[] args) throws Exception {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("Recorder: listening on 127.0.0.1:" + server.getLocalPort());
        while (true) {
            final Socket socket = server.accept();
            new Thread() {
                public void run() {
                    try {
                        InputStream in = socket.getInputStream();
                        StringBuffer hex = new StringBuffer(), text = new StringBuffer();
                        int c;
                        while ((c = in.read()) != -1) {
                            hex.append(String.format("%02x ", c));
                            text.append(c >= 32 && c < 127 ? (char) c : '.');
                        }
                        System.out.println("Recorder: from " + socket.getRemoteSocketAddress() + ": " + hex + "| " + text);
                        socket.close();
                    } catch (Exception e) {
                        System.out.println("Recorder: " + e);
                    }
                }
            }.start();
        }
    }
}
