/*
 * STAND-IN for the native library "tvrhttpd" that HttpdManager loads (it is not in the tree): a Robolectric shadow
 * of HttpdManager's natives. It serves HttpdManager's root folder over HTTP on this machine with the JDK's own HTTP
 * server; before answering a GET it calls HttpdManager.create_publish_content(path), as the library does, so that a
 * photo is written into the root folder on demand. Prints one line a request ("HTTPD <- GET /photo/1.jpg -> 200").
 */
package com.zennolor.ap.tv.vieraremote3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's photo HTTP server (see the file comment).
 */
@Implements(value = HttpdManager.class, isInAndroidSdk = false)
public class ShadowHttpdManager {

    private static HttpServer server;

    /** The first TCP port from baseport on that nothing listens on, or -1. */
    @Implementation
    protected static int native_get_emptytcpport(int baseport) {
        for (int port = baseport; port < baseport + 1000; port++) {
            try (ServerSocket probe = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
                return port;
            } catch (IOException e) {
                // taken: try the next one
            }
        }
        return -1;
    }

    @Implementation
    protected static synchronized boolean native_start_httpd(final String rootDir, int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            return false;
        }
        server.createContext("/", exchange -> serve(rootDir, exchange));
        server.start();
        return true;
    }

    @Implementation
    protected static synchronized void native_stop_httpd() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(String rootDir, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(rootDir, path);
        if ("GET".equals(exchange.getRequestMethod())) {
            HttpdManager.create_publish_content(path);
        }
        int code = !file.isFile() ? 404 : "GET".equals(exchange.getRequestMethod()) ? 200 : 405;
        System.out.println("HTTPD <- " + exchange.getRequestMethod() + " " + path + " -> " + code);
        if (code != 200) {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String name = file.getName().toLowerCase();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".jpg") || name.endsWith(".jpeg")
                ? "image/jpeg" : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
