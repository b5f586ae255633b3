/*
 * Requests reach handle through the JDK HttpServer that start binds, only to a loopback address,
 * with a cached thread pool. An index request yields, for each name in the folder that ends with
 * the extension, in sorted order, that name, its entries from ArchiveHelper, and an empty line,
 * then one more empty line, all deflated. With a rate, the body goes out in chunks of rate/10
 * bytes, at least one, with a 100 ms pause after each.
 */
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
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;

/**
 * STAND-IN for the portal's web server (not part of this project): serves a folder on the
 * loopback address, and answers the codebase index request that HTTPArchiveRTV reads
 * (/cgi-bin/PLLindexClass.cgi?<ext><codebase path>) from the archives it finds there.
 * Each request is logged with its Cookie header. Given a rate, files are sent that many bytes a
 * second, as over a slow network.
 *
 * Usage: java standin.WebServer [<loopback address>:]<port> <folder> [bytes per second]
 */
public class WebServer implements HttpHandler {
    private File root;
    private int rate;

    public WebServer(File root, int rate) {
        this.root = root;
        this.rate = rate;
    }

    public static HttpServer start(int port, File root, int rate) throws IOException {
        return start(InetAddress.getLoopbackAddress(), port, root, rate);
    }

    public static HttpServer start(InetAddress address, int port, File root, int rate) throws IOException {
        if (!address.isLoopbackAddress())
            throw new IOException(address + " is not a loopback address");
        HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/", new WebServer(root, rate));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int colon = args[0].lastIndexOf(':');
        InetAddress address = colon < 0 ? InetAddress.getLoopbackAddress() : InetAddress.getByName(args[0].substring(0, colon));
        HttpServer server = start(address, Integer.parseInt(args[0].substring(colon + 1)), new File(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("WebServer: serving " + args[1] + " on http://" + address.getHostAddress() + ":" + server.getAddress().getPort() + "/");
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
            int chunk = rate > 0 ? Math.max(1, rate / 10) : body.length;
            for (int off = 0; off < body.length; off += chunk) {
                exchange.getResponseBody().write(body, off, Math.min(chunk, body.length - off));
                exchange.getResponseBody().flush();
                if (rate > 0)
                    pause();
            }
        }
        exchange.close();
    }

    private static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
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
