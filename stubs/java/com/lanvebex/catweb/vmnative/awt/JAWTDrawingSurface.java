/*
 * Wraps the canvas's AWT peer, read by reflection, in Windows or X11 surface info by os.name.
 */
package com.lanvebex.catweb.vmnative.awt;

import com.lanvebex.catweb.vmnative.awt.win32.JAWTWin32DrawingSurfaceInfo;
import com.lanvebex.catweb.vmnative.awt.x11.JAWTX11DrawingSurfaceInfo;
import java.awt.Canvas;
import java.awt.Component;
import java.lang.reflect.Field;

/**
 * STAND-IN for the native JAWT bridge: the drawing surface of one canvas.
 */
public class JAWTDrawingSurface {
    private Canvas canvas;

    JAWTDrawingSurface(Canvas canvas) {
        this.canvas = canvas;
    }

    public JAWTDrawingSurfaceInfo getDSI() throws Exception {
        Field field = Component.class.getDeclaredField("peer");
        field.setAccessible(true);
        Object peer = field.get(canvas);
        if (peer == null)
            throw new IllegalStateException("canvas not displayable");
        if (System.getProperty("os.name").startsWith("Windows"))
            return new JAWTWin32DrawingSurfaceInfo(peer);
        return new JAWTX11DrawingSurfaceInfo(peer, canvas);
    }
}
