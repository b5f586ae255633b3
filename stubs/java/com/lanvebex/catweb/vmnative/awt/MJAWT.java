package com.lanvebex.catweb.vmnative.awt;

import java.awt.Canvas;

/**
 * STAND-IN for the native JAWT bridge: reaches the canvas's native window through
 * the JDK's own AWT peers instead of the JAWT library.
 */
public class MJAWT {
    private static final MJAWT awt = new MJAWT();

    public static MJAWT GetAWT() {
        return awt;
    }

    public JAWTDrawingSurface getDrawingSurface(Canvas canvas) {
        return new JAWTDrawingSurface(canvas);
    }
}
