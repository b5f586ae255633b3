package com.lanvebex.catweb.base.util;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import org.junit.Test;

/**
 * Job 9: with CATProxify, sockets to a listed host reach the gateway with the header the code
 * writes; an exempt port and an unlisted host go direct. The targets are read once per VM.
 */
public class CorbaTunnelTest {

    /** Connects to 127.0.0.1:port, writes "x" and returns the first bytes the peer got. */
    static byte[] through(int port, ServerSocket peer, int length) throws Exception {
        Socket socket = new Socket("127.0.0.1", port);
        socket.getOutputStream().write('x');
        Socket accepted = peer.accept();
        byte[] got = new byte[length];
        new DataInputStream(accepted.getInputStream()).readFully(got);
        socket.close();
        accepted.close();
        return got;
    }

    static byte[] le(int value) {
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
    }

    @Test
    public void listedHostGoesThroughTheGatewayWithItsHeader() throws Exception {
        ServerSocket gateway = new ServerSocket(0);
        ServerSocket target = new ServerSocket(0);
        ServerSocket exempt = new ServerSocket(0);
        System.setProperty("CATProxify", "127.0.0.1:4321,127.0.0.1:notaport");
        System.setProperty("CATProxyGateway", "127.0.0.1:" + gateway.getLocalPort());
        System.setProperty("CATNoProxify", "x," + exempt.getLocalPort());
        new CorbaClientProxyInit().initCorbaClientProxy();

        String host = java.net.InetAddress.getByName("127.0.0.1").getHostName();
        byte[] expected = new byte[1 + host.length() + 9];
        expected[0] = (byte) host.length();
        System.arraycopy(host.getBytes(), 0, expected, 1, host.length());
        System.arraycopy(le(4321), 0, expected, 1 + host.length(), 4);
        System.arraycopy(le(target.getLocalPort()), 0, expected, 5 + host.length(), 4);
        expected[expected.length - 1] = 'x';
        assertArrayEquals(expected, through(target.getLocalPort(), gateway, expected.length));

        // an exempt port goes direct
        assertArrayEquals(new byte[] { 'x' }, through(exempt.getLocalPort(), exempt, 1));
    }
}
