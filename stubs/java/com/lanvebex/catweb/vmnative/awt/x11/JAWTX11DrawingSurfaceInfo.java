package com.lanvebex.catweb.vmnative.awt.x11;

import com.lanvebex.catweb.vmnative.awt.JAWTDrawingSurfaceInfo;
import java.awt.Canvas;

/**
 * STAND-IN for the native JAWT bridge on X11: the canvas's X window, the toolkit's
 * display connection and the visual of the canvas's graphics configuration.
 */
public class JAWTX11DrawingSurfaceInfo extends JAWTDrawingSurfaceInfo {
    private Canvas canvas;

    public JAWTX11DrawingSurfaceInfo(Object peer, Canvas canvas) {
        super(peer);
        this.canvas = canvas;
    }

    public long getDrawable() throws Exception {
        return ((Number) invokeUp(peer, "getContentWindow")).longValue();
    }

    public long getDisplay() throws Exception {
        return ((Number) invoke(Class.forName("sun.awt.X11.XToolkit"), null, "getDisplay")).longValue();
    }

    public long getVisualID() throws Exception {
        Object config = canvas.getGraphicsConfiguration();
        return ((Number) invokeUp(config, "getVisual")).longValue();
    }
}
