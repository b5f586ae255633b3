package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for a web browser that runs applets (no such browser here). It reads an HTML page,
 * and for each applet tag creates the applet with its parameters in the page's window, gives it
 * an AppletStub and the page's AppletContext, and calls init then start, each applet in a thread
 * of its own; closing the window calls stop then destroy. What a browser would do with
 * showDocument and showStatus is printed. Ending the browser (Ctrl-C) closes its open pages too.
 *
 * Usage: java standin.Browser <page file or URL>...
 */
public class Browser extends WindowAdapter implements AppletContext {
    private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)");
    private static Vector open = new Vector();
    private static boolean ending;

    private URL page;
    private Frame frame;
    private Vector applets = new Vector();
    private Vector names = new Vector();

    public static void main(String[] args) throws Exception {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                ending = true;
                while (!open.isEmpty())
                    ((Browser) open.lastElement()).close();
            }
        });
        for (int i = 0; i < args.length; i++)
            open(args[i].indexOf(':') > 1 ? new URL(args[i]) : new File(args[i]).toURI().toURL());
    }

    static Map attributes(String text) {
        Map map = new HashMap();
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            String value = m.group(2);
            if (value.startsWith("\"") || value.startsWith("'"))
                value = value.substring(1, value.length() - 1);
            map.put(m.group(1).toLowerCase(), value);
        }
        return map;
    }

    /** Opens the page in a window of its own and starts its applets. */
    public static Browser open(URL page) throws Exception {
        InputStream in = page.openStream();
        String html = new String(in.readAllBytes(), "ISO-8859-1");
        in.close();
        System.out.println("Browser: opening " + page);
        Browser browser = new Browser();
        browser.page = page;
        browser.frame = new Frame(page.toString());
        browser.frame.setLayout(new FlowLayout());
        browser.frame.addWindowListener(browser);
        open.addElement(browser);
        Matcher m = APPLET.matcher(html);
        while (m.find()) {
            Map tag = attributes(m.group(1));
            Map params = new HashMap();
            Matcher p = PARAM.matcher(m.group(2));
            while (p.find()) {
                Map param = attributes(p.group(1));
                params.put(((String) param.get("name")).toLowerCase(), param.get("value"));
            }
            browser.add(tag, params);
        }
        browser.frame.pack();
        browser.frame.setVisible(true);
        for (int i = 0; i < browser.applets.size(); i++) {
            final Applet applet = (Applet) browser.applets.elementAt(i);
            new Thread("applet-" + browser.names.elementAt(i)) {
                public void run() {
                    applet.init();
                    applet.validate();
                    applet.start();
                }
            }.start();
        }
        return browser;
    }

    private void add(Map tag, final Map params) throws Exception {
        String code = (String) tag.get("code");
        if (code.endsWith(".class"))
            code = code.substring(0, code.length() - 6);
        String base = (String) tag.get("codebase");
        final URL codeBase = new URL(page, base == null ? "./" : base.endsWith("/") ? base : base + "/");
        // Loads the applet class by name from this program's own class path. The codebase only
        // feeds getCodeBase, whereas a browser loads applet code from the codebase URL.
        final Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        final int width = Integer.parseInt((String) tag.get("width"));
        final int height = Integer.parseInt((String) tag.get("height"));
        applet.setStub(new AppletStub() {
            // Always reports active, unlike the AppletStub contract, under which an applet is
            // inactive before start and after stop.
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return page; }
            public URL getCodeBase() { return codeBase; }
            public String getParameter(String name) { return (String) params.get(name.toLowerCase()); }
            public AppletContext getAppletContext() { return Browser.this; }
            public void appletResize(int w, int h) { applet.setSize(w, h); }
        });
        applet.setSize(width, height);
        applet.setPreferredSize(new java.awt.Dimension(width, height));
        applets.addElement(applet);
        names.addElement(tag.containsKey("name") ? tag.get("name") : code + "-" + applets.size());
        frame.add(applet);
    }

    public void windowClosing(WindowEvent e) {
        close();
    }

    /** Leaves the page: stop then destroy reach each applet; the last page closed ends the browser. */
    public synchronized void close() {
        if (!open.remove(this))
            return;
        for (int i = 0; i < applets.size(); i++) {
            Applet applet = (Applet) applets.elementAt(i);
            applet.stop();
            applet.destroy();
        }
        frame.dispose();
        System.out.println("Browser: closed " + page);
        if (open.isEmpty() && !ending && !"false".equals(System.getProperty("browser.exit")))
            System.exit(0);
    }

    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }

    public Applet getApplet(String name) {
        int i = names.indexOf(name);
        return i < 0 ? null : (Applet) applets.elementAt(i);
    }

    public Enumeration getApplets() { return applets.elements(); }

    public void showDocument(URL url) { showDocument(url, "_self"); }

    public void showDocument(URL url, String target) {
        System.out.println("Browser: showDocument " + url + " in " + target);
    }

    public void showStatus(String status) { System.out.println("Browser: status " + status); }

    /**
     * Streams are dropped: setStream keeps nothing, and getStream and getStreamKeys give null,
     * whereas an AppletContext stores each stream under its key.
     */
    public void setStream(String key, InputStream stream) {}
    public InputStream getStream(String key) { return null; }
    public Iterator getStreamKeys() { return null; }
}
