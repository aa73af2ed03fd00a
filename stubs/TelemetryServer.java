// Stand-in for the two servers that Telemetry posts to (events and leaderboard), on the JDK's HTTP
// server: it accepts form POSTs at /addnewevent and /postleaderboarditem, keeps each post in the
// order received and prints it as one line. Run alone: java stubs/TelemetryServer.java PORT
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class TelemetryServer {

    public record Post(String path, Map<String, String> fields) {}

    public final LinkedBlockingQueue<Post> posts = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public TelemetryServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/addnewevent", this::handle);
        server.createContext("/postleaderboarditem", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        Post post = new Post(exchange.getRequestURI().getPath(), fields);
        System.out.println(post);
        posts.add(post);
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        new TelemetryServer(Integer.parseInt(args[0]));
    }
}
