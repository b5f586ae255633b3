package com.lanvebex.catweb.dsarstartup;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Test helper: a temporary copy of the example codebase, and an applet stub whose
 * parameters come from a Properties.
 */
public class Codebase implements AppletStub {
    File dir;
    final Properties params = new Properties();
    /** The documents the applet asked its context to show. */
    final List<String> shown = new ArrayList<String>();

    Codebase(String... without) throws Exception {
        dir = new File(Files.createTempDirectory("codebase").toFile(), "java");
        dir.mkdirs();
        File example = new File(System.getProperty("example.dir"), "java");
        for (File f : example.listFiles())
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        for (String name : without)
            new File(dir, name).delete();
    }

    /** Writes run.properties beside the codebase and points config.location at it. */
    void runProperties(String lines) throws Exception {
        File config = dir.getParentFile();
        Files.write(new File(config, "run.properties").toPath(),
                    ("codebase=" + dir.getAbsolutePath().replace('\\', '/') + "\nnocache=true\n" + lines).getBytes());
        System.setProperty("config.location", config.getAbsolutePath());
    }

    /** The first frame with this title once it shows, or null after five seconds. */
    static Frame showing(String title) throws Exception {
        for (int i = 0; i < 50; i++) {
            for (Frame frame : Frame.getFrames())
                if (frame.isShowing() && frame.getTitle().equals(title))
                    return frame;
            Thread.sleep(100);
        }
        return null;
    }

    /** Moves the codebase to a folder of that name. */
    Codebase in(String folder) {
        File moved = new File(dir.getParentFile(), folder);
        dir.renameTo(moved);
        dir = moved;
        return this;
    }

    URL url() throws Exception {
        return dir.toURI().toURL();
    }

    /** A DSARStartup2 applet on this codebase, its CodeBases created as its init does. */
    DSARStartup2 applet() throws Exception {
        DSARStartup2 applet = new DSARStartup2();
        applet.setStub(this);
        CodeBases.create(url(), params.getProperty("RTVs"));
        return applet;
    }

    /** The texts of the labels inside a container, depth first. */
    public static List<String> labels(Container c) {
        List<String> texts = new ArrayList<String>();
        for (Component child : c.getComponents()) {
            if (child instanceof Label)
                texts.add(((Label) child).getText());
            if (child instanceof Container)
                texts.addAll(labels((Container) child));
        }
        return texts;
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { try { return dir.getParentFile().toURI().toURL(); } catch (Exception e) { return null; } }
    public URL getCodeBase() { try { return url(); } catch (Exception e) { return null; } }
    public String getParameter(String name) { return params.getProperty(name); }
    public AppletContext getAppletContext() {
        return (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { AppletContext.class },
            (proxy, method, args) -> {
                if (method.getName().equals("showDocument"))
                    shown.add(args[0] + " " + args[1]);
                return null;
            });
    }
    public void appletResize(int width, int height) {}
}
