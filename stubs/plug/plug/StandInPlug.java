package plug;

import java.applet.Applet;
import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

/**
 * STAND-IN for a plug, the client program the loader starts (the real plugs are
 * not part of this project). It is a Panel with the methods the loader calls, and
 * shows what it got from its applet.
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

    public void start() {
        setState("started");
    }

    public void stop() {
        setState("stopped");
    }

    public void destroy() {
        setState("destroyed");
    }
}
