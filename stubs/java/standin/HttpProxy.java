package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Base64;

/**
 * STAND-IN for an HTTP proxy (none here): listens on the loopback address, forwards each
 * request to its server and logs it. Started with user and password, it demands Basic proxy
 * authentication (407 with a realm) and checks the credentials it is given. It forwards only
 * to this machine.
 *
 * Usage: java standin.HttpProxy <port> [<user> <password>]
 */
public class HttpProxy {
    private static String expected;

    public static void main(String[] args) throws Exception {
        if (args.length > 2)
            expected = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes());
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("HttpProxy: listening on 127.0.0.1:" + server.getLocalPort()
                           + (expected != null ? " (Basic authentication, realm \"portal proxy\")" : ""));
        while (true) {
            final Socket client = server.accept();
            new Thread() {
                public void run() {
                    try {
                        handle(client);
                    } catch (Exception e) {
                        System.out.println("HttpProxy: " + e);
                    } finally {
                        try {
                            client.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }.start();
        }
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            if (c != '\r')
                line.write(c);
        return c == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    static void handle(Socket client) throws Exception {
        InputStream in = client.getInputStream();
        OutputStream out = client.getOutputStream();
        String request = line(in);
        if (request == null)
            return;
        String[] parts = request.split(" ");
        URL url = new URL(parts[1]);
        StringBuffer headers = new StringBuffer();
        String authorization = null, cookie = null;
        int length = 0;
        for (String header; (header = line(in)) != null && header.length() > 0;) {
            String name = header.substring(0, header.indexOf(':')).trim().toLowerCase();
            String value = header.substring(header.indexOf(':') + 1).trim();
            if (name.equals("proxy-authorization"))
                authorization = value;
            else if (!name.startsWith("proxy-") && !name.equals("connection"))
                headers.append(header).append("\r\n");
            if (name.equals("cookie"))
                cookie = value;
            if (name.equals("content-length"))
                length = Integer.parseInt(value);
        }
        // The body is read by Content-Length only, so a chunked request body, which HTTP/1.1
        // requires a recipient to accept, is taken as empty and its bytes are never forwarded.
        byte[] body = in.readNBytes(length);
        boolean allowed = expected == null || expected.equals(authorization);
        System.out.println("HttpProxy: " + parts[0] + " " + url
                           + (expected == null ? "" : allowed ? " [authenticated]" : authorization == null ? " [no credentials: 407]" : " [wrong credentials: 407]")
                           + (cookie != null ? " Cookie: " + cookie : ""));
        if (!allowed) {
            out.write(("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"portal proxy\"\r\n"
                       + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            return;
        }
        if (!InetAddress.getByName(url.getHost()).isLoopbackAddress()) {
            out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
            return;
        }
        Socket server = new Socket(url.getHost(), url.getPort() == -1 ? 80 : url.getPort());
        OutputStream toServer = server.getOutputStream();
        String path = url.getFile().length() == 0 ? "/" : url.getFile();
        // Every request is forwarded as HTTP/1.0 with Connection: close, whatever version the
        // client sent, and the server's reply, status line included, is relayed unchanged.
        toServer.write((parts[0] + " " + path + " HTTP/1.0\r\n" + headers + "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
        toServer.write(body);
        toServer.flush();
        server.getInputStream().transferTo(out);
        server.close();
    }
}
