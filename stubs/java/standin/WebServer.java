package standin;

import com.lanvebex.catweb.dsarstartup.ArchiveHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

/**
 * STAND-IN for the portal's web server (not part of this project): serves a folder on the
 * loopback address, and answers the codebase index request of shared/FORMATS.md
 * (/cgi-bin/PLLindexClass.cgi?<ext><codebase path>) from the archives it finds there.
 * Each request is logged with its Cookie header.
 *
 * Usage: java standin.WebServer <port> <folder>
 */
public class WebServer implements HttpHandler {
    private File root;

    public WebServer(File root) {
        this.root = root;
    }

    public static HttpServer start(int port, File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new WebServer(root));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("WebServer: serving " + args[1] + " on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        System.out.println("WebServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                           + (cookie != null ? " Cookie: " + cookie : ""));
        byte[] body = null;
        if (path.equals("/cgi-bin/PLLindexClass.cgi") && query != null) {
            String ext = query.startsWith(".dsar") ? ".dsar" : ".jar";
            body = index(new File(root, query.substring(ext.length())), ext);
        } else {
            File file = new File(root, path);
            if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath()))
                body = Files.readAllBytes(file.toPath());
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /** The deflated index of the archives with this extension in the folder. */
    static byte[] index(File folder, String ext) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        OutputStream out = new DeflaterOutputStream(bytes);
        String[] names = folder.list();
        if (names == null)
            names = new String[0];
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            if (!names[i].endsWith(ext))
                continue;
            String file = new File(folder, names[i]).getPath();
            Vector entries = ext.equals(".dsar") ? ArchiveHelper.getDSarFileEntries(file) : ArchiveHelper.getZipFileEntries(file);
            out.write((names[i] + "\n").getBytes("ISO-8859-1"));
            for (int j = 0; j < entries.size(); j++)
                out.write((entries.elementAt(j) + "\n").getBytes("ISO-8859-1"));
            out.write('\n');
        }
        out.write('\n');
        out.close();
        return bytes.toByteArray();
    }
}
