/*
 * Runs a local HTTP server that echoes the request's method and body, adds an X-Answer header, and
 * answers /missing with 404. It then reads from the server through the connection
 * ProxyConfiguration opens, and through a URLConnectionWrapper built directly. The asserts show
 * that each wrapper passes on what the underlying connection gives.
 */
package com.lanvebex.portalnative.proxy;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import org.junit.Test;

/**
 * Job 8: a download's connection as ProxyConfiguration wraps it: the body, the method and the
 * response's headers and error body pass through the wrapper.
 */
public class ConnectionWrapperTest {

    @Test
    public void bodyMethodHeadersAndErrorBodyPassThroughTheWrappers() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers with the method and the body it was sent; /missing answers 404
        web.createContext("/", exchange -> {
            byte[] answer = (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.getResponseHeaders().add("X-Answer", "yes");
            // The content length is the echo's length: "POST abc" is 8 bytes, and "GET " with no
            // body is 4.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        web.start();
        String base = "http://127.0.0.1:" + web.getAddress().getPort();

        // For an http URL, openConnection returns an HttpURLConnectionWrapper, which callers can
        // still cast to HttpURLConnection.
        HttpURLConnection post = (HttpURLConnection) ProxyConfiguration.getInstance().openConnection(new URL(base + "/post"));
        assertTrue(post instanceof HttpURLConnectionWrapper);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write("abc".getBytes());
        assertEquals(8, post.getContentLength());
        assertEquals("yes", post.getHeaderField("X-Answer"));
        assertEquals("POST abc", new String(post.getInputStream().readAllBytes()));

        HttpURLConnection missing = (HttpURLConnection) ProxyConfiguration.getInstance().openConnection(new URL(base + "/missing"));
        assertEquals(404, missing.getResponseCode());
        // On a 404 the echo is read from the error stream.
        assertEquals("GET ", new String(missing.getErrorStream().readAllBytes()));

        URL plain = new URL(base + "/plain");
        URLConnectionWrapper wrapper = new URLConnectionWrapper(plain, plain.openConnection());
        assertEquals("yes", wrapper.getHeaderField("X-Answer"));
        assertEquals(4, wrapper.getContentLength());
        web.stop(0);
    }
}
