package plug;

import com.lanvebex.catweb.base.net.url.SendURL;
import java.applet.Applet;
import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * STAND-IN for a plug, the client program the loader starts (the real plugs are
 * not part of this project). It is a Panel with the methods the loader calls, and
 * shows what it got from its applet. While it runs it is the session URLs are sent to (SendURL).
 */
public class StandInPlug extends Panel {
    private Applet applet;
    private Label state = new Label("created");

    public void setApplet(Applet applet) {
        this.applet = applet;
        System.out.println("StandInPlug.setApplet " + applet.getClass().getName());
    }

    protected void show(String line) {
        System.out.println("StandInPlug: " + line);
        add(new Label(line));
    }

    public void init() {
        setLayout(new GridLayout(0, 1));
        add(state);
        show("plug class loader: " + getClass().getClassLoader().getClass().getName());
        show("codebase: " + applet.getCodeBase());
        show("documentbase: " + applet.getDocumentBase());
        String[] names = { "applet", "hostName", "locale", "NbObj" };
        for (int i = 0; i < names.length; i++)
            show(names[i] + "=" + applet.getParameter(names[i]));
        String nbObj = applet.getParameter("NbObj");
        for (int i = 0; nbObj != null && i < Integer.parseInt(nbObj); i++)
            show("Obj." + i + ": " + applet.getParameter("Obj." + i + ".Type") + " " + applet.getParameter("Obj." + i + ".Value"));
        // On the AWT thread, a class of another archive, loaded when first asked for
        Button more = new Button("Load plug.Extra");
        more.addActionListener(e -> {
            try {
                show((String) Class.forName("plug.Extra", true, getClass().getClassLoader()).getMethod("describe").invoke(null));
            } catch (Throwable t) {
                show("plug.Extra not loaded: " + t);
            }
            validate();
        });
        add(more);
        // The connection a plug opens to its server (CORBA tunnelling sends it through CATProxify)
        String connect = applet.getParameter("connect");
        if (connect != null) {
            int colon = connect.lastIndexOf(':');
            try {
                java.net.Socket socket = new java.net.Socket(connect.substring(0, colon), Integer.parseInt(connect.substring(colon + 1)));
                socket.getOutputStream().write("hello from StandInPlug\n".getBytes());
                socket.close();
                show("connected to " + connect);
            } catch (Exception e) {
                show("no connection to " + connect + ": " + e);
            }
        }
        setState("initialised");
    }

    void setState(String text) {
        System.out.println("StandInPlug " + text);
        state.setText("StandInPlug " + text);
    }

    private ServerSocket startupSocket, urlSocket;

    private static int port(Applet applet, String name, int dflt) {
        String value = applet.getParameter(name);
        return value == null ? dflt : Integer.parseInt(value);
    }

    /** A running session: listens on this machine's startup port, and shows the URLs sent to its URL port. */
    private void listen() {
        try {
            startupSocket = new ServerSocket(port(applet, "StartupPort", SendURL.DEFAULT_STARTUP_PORT), 50, InetAddress.getLoopbackAddress());
            urlSocket = new ServerSocket(port(applet, "URLPort", SendURL.DEFAULT_URL_PORT), 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            show("no session ports: " + e);
            return;
        }
        final ServerSocket startup = startupSocket, urls = urlSocket;
        new Thread(() -> {
            try {
                while (true)
                    startup.accept().close();
            } catch (IOException e) {
            }
        }).start();
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = urls.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    for (String url; (url = in.readLine()) != null;)
                        show("URL received: " + url);
                    socket.close();
                    validate();
                }
            } catch (IOException e) {
            }
        }).start();
    }

    public void start() {
        if (startupSocket == null)
            listen();
        setState("started");
    }

    public void stop() {
        setState("stopped");
    }

    public void destroy() {
        try {
            if (startupSocket != null) {
                startupSocket.close();
                urlSocket.close();
            }
        } catch (IOException e) {
        }
        setState("destroyed");
    }
}
