package com.lanvebex.catweb.vmnative.awt.win32;

import com.lanvebex.catweb.vmnative.awt.JAWTDrawingSurfaceInfo;

/**
 * STAND-IN for the native JAWT bridge on Windows: the window handle of the canvas's peer.
 */
public class JAWTWin32DrawingSurfaceInfo extends JAWTDrawingSurfaceInfo {
    public JAWTWin32DrawingSurfaceInfo(Object peer) {
        super(peer);
    }

    public long getHWnd() throws Exception {
        return ((Number) invokeUp(peer, "getHWnd")).longValue();
    }
}
