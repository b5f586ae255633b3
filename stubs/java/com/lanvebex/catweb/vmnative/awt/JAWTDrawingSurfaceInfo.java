package com.lanvebex.catweb.vmnative.awt;

import java.lang.reflect.Method;

/**
 * STAND-IN for the native JAWT bridge: lock and unlock take and release the
 * toolkit's AWT lock, as JAWT's own lock does.
 */
public class JAWTDrawingSurfaceInfo {
    protected Object peer;

    protected JAWTDrawingSurfaceInfo(Object peer) {
        this.peer = peer;
    }

    public void lock() throws Exception {
        invoke(Class.forName("sun.awt.SunToolkit"), null, "awtLock");
    }

    public void unlock() throws Exception {
        invoke(Class.forName("sun.awt.SunToolkit"), null, "awtUnlock");
    }

    /** Calls a no-argument method the JDK keeps from applications (run with --add-opens java.desktop). */
    public static Object invoke(Class clazz, Object target, String name) throws Exception {
        Method method = clazz.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    /** Calls the named method of target, declared by its class or a superclass. */
    public static Object invokeUp(Object target, String name) throws Exception {
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return invoke(c, target, name);
            } catch (NoSuchMethodException e) {
            }
        }
        throw new NoSuchMethodException(name);
    }
}
