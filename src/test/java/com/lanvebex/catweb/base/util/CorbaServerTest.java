package com.lanvebex.catweb.base.util;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import org.junit.Test;

/**
 * Job 9: without a gateway a listed host is reached through its server, which is sent the target
 * port; an unlisted host goes direct.
 */
public class CorbaServerTest {

    @Test
    public void listedHostGoesThroughItsServerAndOthersDirect() throws Exception {
        ServerSocket server = new ServerSocket(0);
        ServerSocket target = new ServerSocket(0);
        System.setProperty("CATProxify", "127.0.0.1:" + server.getLocalPort());
        new CorbaClientProxyInit().initCorbaClientProxy();

        byte[] expected = CorbaTunnelTest.le(target.getLocalPort());
        expected = new byte[] { expected[0], expected[1], expected[2], expected[3], 'x' };
        assertArrayEquals(expected, CorbaTunnelTest.through(target.getLocalPort(), server, 5));

        java.net.Socket unlisted = new java.net.Socket("127.0.0.2", target.getLocalPort());
        assertEquals(unlisted.getLocalPort(), target.accept().getPort());
        unlisted.close();
    }
}
