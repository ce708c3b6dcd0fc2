package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server, which is not here: serves the wallpaper feed (feed.json) and its images from
 * stubs/files, and takes the premium registrations that RemoteRepository posts (name and email, form-encoded),
 * refusing one without an email. Run from the project's root: java stubs/java/server/StubServer.java [port]
 */
public final class StubServer {
    public static final List<String> registrations = Collections.synchronizedList(new ArrayList<>());

    public static HttpServer start(int port, Path files) throws IOException {
        Path root = files.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                reply(exchange, 404, "Not found".getBytes());
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", file.toString().endsWith(".json") ? "application/json" : "image/png");
            reply(exchange, 200, Files.readAllBytes(file));
        });
        server.createContext("/register", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String email = form.get("email");
            if (!"POST".equals(exchange.getRequestMethod()) || email == null || email.isEmpty()) {
                reply(exchange, 400, "An email is needed".getBytes());
                return;
            }
            registrations.add(form.get("name") + " <" + email + ">");
            reply(exchange, 200, "Registered".getBytes());
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, Path.of("stubs/files"));
        System.out.println("Stub server on http://localhost:" + port + "/ (feed.json, images/, register)");
    }
}
