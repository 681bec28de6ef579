/*
 * Stand-in for the app's content server (not reachable here), JDK only.
 * Answers GET /<path> with <catalog>/<path>.json, or the file <catalog>/<path> itself (manifests, media,
 * images); a lookup such as /video?slug=x reads <catalog>/video/x.json (the "key" parameter is not a
 * lookup); "{{base}}" in text answers becomes this server's own address. A file named "geoblocked" in
 * the catalog turns the config call into 403; an unknown path is 404. Every POST body is kept and
 * GET /received lists them.
 * Run: java -cp target/test-classes stubserver.ContentServer [port] [catalog folder]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ContentServer {
    public static final int DEFAULT_PORT = 18080;

    public final List<String> received = new ArrayList<>();
    private final HttpServer server;
    private final Path catalog;
    private final String base;

    public ContentServer(int port, Path catalog) throws IOException {
        this.catalog = catalog;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String query = exchange.getRequestURI().getQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            String[] pair = parameter.split("=", 2);
            if (!pair[0].equals("key") && pair.length == 2 && !pair[1].isEmpty()) path += "/" + pair[1];
        }
        if (exchange.getRequestMethod().equals("POST")) {
            synchronized (received) {
                received.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        if (path.equals("received")) {
            synchronized (received) {
                send(exchange, 200, ("[" + String.join(",\n", received.stream().map(r -> "\"" + r.replace("\\", "\\\\").replace("\"", "\\\"") + "\"").toList()) + "]").getBytes(StandardCharsets.UTF_8), "application/json");
            }
            return;
        }
        if (path.equals("config") && Files.exists(catalog.resolve("geoblocked"))) {
            send(exchange, 403, new byte[0], "text/plain");
            return;
        }
        Path file = catalog.resolve(path + ".json");
        if (!Files.isRegularFile(file)) file = catalog.resolve(path);
        if (path.isEmpty() || path.contains("..") || !Files.isRegularFile(file)) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".mpd") ? "application/dash+xml"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html" : name.endsWith(".vtt") ? "text/vtt" : "video/mp4";
        byte[] body = Files.readAllBytes(file);
        if (!type.startsWith("video") && !type.equals("image/png")) {
            body = new String(body, StandardCharsets.UTF_8).replace("{{base}}", base).getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, body, type);
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path catalog = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        new ContentServer(port, catalog);
        System.out.println("content server on 127.0.0.1:" + port + " serving " + catalog.toAbsolutePath());
    }
}
