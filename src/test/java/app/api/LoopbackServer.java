/*
 * Serves fixed JSON answers over real HTTP on loopback so network tests can drive a client end to
 * end. A test registers a path with answer, builds the full address with url, and reads what
 * arrived from received. idleUntil pumps the Android main looper until the client's callback has
 * fired, and stop frees the port after each test. Handlers record a request before replying, so by
 * the time a reply reaches the client its request is already in the list.
 */
package app.api;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A small HTTP server on loopback for the network tests: each path answers with a fixed status
 * and body, and every request it gets is kept for the test to look at.
 */
class LoopbackServer {

    static class Received {
        String method;
        String uri;
        com.sun.net.httpserver.Headers headers;
        String body;
    }

    /**
     * Synchronized because handlers add to it off the test thread while the test reads it.
     */
    final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    private final HttpServer server;

    LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port, and url reads back the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    void answer(String path, final int status, final String body) {
        server.createContext(path, (HttpExchange exchange) -> {
            Received r = new Received();
            r.method = exchange.getRequestMethod();
            r.uri = exchange.getRequestURI().toString();
            r.headers = exchange.getRequestHeaders();
            r.body = read(exchange.getRequestBody());
            received.add(r);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // A length of -1 tells the server that no body follows, so an empty answer sends
            // headers only.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            exchange.close();
        });
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        server.stop(0);
    }

    /**
     * Lets the main looper run, where Volley delivers its answers, until the condition holds or
     * ten seconds have passed.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up after the deadline without failing, so the caller's own assertions report the
        // miss.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs anything queued just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads to the end of the stream so the whole body is kept, however it arrives in pieces.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
