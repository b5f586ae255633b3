package com.lanvebex.catweb.base.util;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.SocketImplFactory;

/**
 * Installs the CORBA tunnelling sockets: when the CATProxify property is set,
 * every client socket of the VM is a java.net.CATProxyPlainSocketImpl, which
 * sends the connections to the listed hosts through their server or the gateway.
 */
public class CorbaClientProxyInit {

    public void initCorbaClientProxy() {
        String proxify = System.getProperty("CATProxify");
        if (proxify == null || proxify.length() == 0)
            return;

        try {
            // The socket class is package-private in java.net.
            final Constructor constructor =
                Class.forName("java.net.CATProxyPlainSocketImpl").getDeclaredConstructor();
            constructor.setAccessible(true);

            Socket.setSocketImplFactory(new SocketImplFactory() {
                public SocketImpl createSocketImpl() {
                    try {
                        return (SocketImpl) constructor.newInstance();
                    } catch (Exception e) {
                        throw new IllegalStateException(e.toString());
                    }
                }
            });
            System.out.println("CORBA client proxy set for [" + proxify + "]");
        } catch (IOException ioe) {
            System.out.println("CORBA client proxy already set: " + ioe.getMessage());
        } catch (Exception e) {
            System.out.println("ERROR: CORBA client proxy not set: " + e);
        }
    }
}
