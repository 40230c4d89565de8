// Stand-in for the servers the app talks to, on 127.0.0.1: the web pages and files, the update server
// (it offers the version it is given) and the activation (licence) server, which always refuses.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LocalServer implements HttpHandler, AutoCloseable {
    public final HttpServer server;
    /** The version code the update server offers. */
    public volatile int offeredVersion = 1;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        switch (exchange.getRequestURI().getPath()) {
            case "/file.bin":
                send(exchange, 200, "application/octet-stream", "downloaded content", "attachment; filename=\"file.bin\"");
                return;
            case "/slow.bin": // half the file, then a pause of 3 s before the rest
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"slow.bin\"");
                exchange.sendResponseHeaders(200, 18);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write("downloaded".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    Thread.sleep(3000);
                    out.write(" content".getBytes(StandardCharsets.UTF_8));
                } catch (InterruptedException | IOException e) {
                    exchange.close();
                }
                return;
            case "/image.png":
                send(exchange, 200, "image/png", "png bytes", null);
                return;
            case "/update":
                send(exchange, 200, "application/json", "{\"versionCode\": " + offeredVersion + ", \"url\": \""
                        + url("/app.apk") + "\", \"message\": \"Version " + offeredVersion + " is out\"}", null);
                return;
            case "/activate":
                send(exchange, 403, "text/plain", "refused", null);
                return;
            default:
                send(exchange, 200, "text/html", "<html><head><title>Home page</title></head>"
                        + "<body><a href=\"/file.bin\">file</a></body></html>", null);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body, String disposition)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        if (disposition != null) {
            exchange.getResponseHeaders().set("Content-Disposition", disposition);
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
