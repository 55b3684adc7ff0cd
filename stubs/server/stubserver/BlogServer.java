/*
 * Replacement for the blog's servers, which cannot be reached here: its JSON API, the image files
 * that the posts name, and the Facebook like endpoint. JDK only. It serves the posts of a data
 * folder (posts.jsonl, one post of the API's shape a line, where "{base}" stands for this server's
 * address, and img/ for the image files).
 * Run: java stubs/server/stubserver/BlogServer.java stubs/data [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Answers three kinds of request from a data folder. Any path under /api/ gets one page of posts,
 * newest first by their date strings, either the tv posts or all the others, wrapped in the
 * requested JSONP callback. /img/ serves a file of the img folder by name, always as PNG. /like
 * records likes in memory.
 */
public class BlogServer {

    private final List<String> posts;
    private final Path images;
    private final List<String> likes = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public BlogServer(Path data) throws IOException {
        posts = Files.readAllLines(data.resolve("posts.jsonl"), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.isBlank())
                .sorted(Comparator.comparing((String post) -> field(post, "date")).reversed())
                .collect(Collectors.toList());
        images = data.resolve("img");
    }

    public BlogServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/", this::api);
        server.createContext("/img/", this::image);
        server.createContext("/like", this::like);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The objects liked so far, in order; the like with id N is entry N-1. */
    public List<String> likes() {
        return likes;
    }

    /** get_recent_posts: page P of C posts, newest first, of the tv type or of the others. */
    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        int count = Integer.parseInt(query.getOrDefault("count", "10"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        boolean tv = "tv".equals(query.get("post_type"));
        List<String> matching = posts.stream()
                .filter(post -> "tv".equals(field(post, "type")) == tv)
                .collect(Collectors.toList());
        int from = Math.min(Math.max(page - 1, 0) * count, matching.size());
        int to = Math.min(from + count, matching.size());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String body = query.getOrDefault("callback", "callback") + "({\"status\":\"ok\",\"count\":" + (to - from)
                + ",\"count_total\":" + matching.size() + ",\"pages\":" + ((matching.size() + count - 1) / count)
                + ",\"posts\":[" + String.join(",", matching.subList(from, to)).replace("{base}", base) + "]})";
        send(exchange, 200, "application/javascript", body.getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        Path file = images.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Records a like of the form's object for its access_token and answers the new like's id. */
    private void like(HttpExchange exchange) throws IOException {
        Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String object = form.get("object");
        String token = form.get("access_token");
        // Any non-empty access_token is accepted here, whereas Facebook's Graph API rejects tokens
        // it did not issue.
        if (!"POST".equals(exchange.getRequestMethod()) || object == null || object.isEmpty() || token == null || token.isEmpty()) {
            send(exchange, 400, "application/json",
                    ("{\"error\":{\"message\":\"an object and an access_token are required\",\"code\":100,\"fbtrace_id\":\""
                            + Long.toHexString(System.nanoTime()) + "\"}}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        int id;
        synchronized (likes) {
            // Ids here are list positions, 1, 2, 3 in order of arrival, not ids issued by
            // Facebook.
            likes.add(object);
            id = likes.size();
        }
        send(exchange, 200, "application/json", ("{\"id\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private static String field(String post, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(post);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        new BlogServer(Paths.get(args[0])).start(port);
        System.out.println("Serving " + args[0] + " on http://localhost:" + port + "/");
    }
}
