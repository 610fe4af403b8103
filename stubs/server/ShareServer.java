// Replacement for the share server behind https://api.example/app/..., which can't be had here: a small
// server on a loopback port. It gives upload names, stores the uploads under them, answers the share
// data as JSON and serves the stored files and a page about each upload.
// Start it as the README says; the app reaches it with -Dshare.server=http://127.0.0.1:<port>.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareServer {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
    private final Set<String> givenNames = ConcurrentHashMap.newKeySet();
    private final Path dir;

    private ShareServer(Path dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("share server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1 at the given port (0 for any free one), storing uploads in a new temporary folder. */
    public static HttpServer start(int port) throws IOException {
        ShareServer share = new ShareServer(Files.createTempDirectory("share-server"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app/video/videoName.html", e -> share.name(e, "video-"));
        server.createContext("/app/shooter/shooterPicName.html", e -> share.name(e, "score-"));
        server.createContext("/app/video/shareVideo.html", e -> share.upload(e, false));
        server.createContext("/app/shooter/shareScore.html", e -> share.upload(e, true));
        server.createContext("/files/", share::serve);
        server.start();
        return server;
    }

    private void name(HttpExchange exchange, String prefix) throws IOException {
        String name = prefix + UUID.randomUUID();
        givenNames.add(name);
        answer(exchange, 200, "text/plain", name.getBytes(StandardCharsets.UTF_8));
    }

    private void upload(HttpExchange exchange, boolean score) throws IOException {
        Map<String, String> fields = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (head < 0 || !name.find()) {
                continue;
            }
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (name.group(3) != null) {
                fileNames.put(name.group(1), name.group(3));
                files.put(name.group(1), value);
            } else {
                fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        String stored = fileNames.get("file");
        if (stored == null || !givenNames.remove(stored)) {
            Map<String, Object> error = new HashMap<>();
            error.put("code", 1);
            error.put("msg", stored == null ? "no file uploaded" : "unknown upload name " + stored);
            answer(exchange, 400, "application/json", new Gson().toJson(error).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Files.write(dir.resolve(stored), files.get("file"));
        if (files.containsKey("thumbnail")) {
            Files.write(dir.resolve(stored + "-thumbnail"), files.get("thumbnail"));
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        String title = fields.get("partName") + (score ? " 得分 " + fields.get("ratio") : " 视频");
        String page = "<html><body><h1>" + title + "</h1><p>partId " + fields.get("partId") + ", partType "
                + fields.get("partType") + (score ? ", recordId " + fields.get("recordId") : "")
                + "</p><p>client " + exchange.getRequestHeaders().getFirst("X-CLIENT-VERSION") + ", machine "
                + exchange.getRequestHeaders().getFirst("X-MACHINE-ID") + ", session "
                + exchange.getRequestHeaders().getFirst("Cookie") + "</p><img src=\"" + base + stored + "\"></body></html>";
        Files.write(dir.resolve(stored + ".html"), page.getBytes(StandardCharsets.UTF_8));

        Map<String, Object> data = new HashMap<>();
        data.put("shareUrl", base + stored);
        data.put("pageUrl", base + stored + ".html");
        data.put("map", Map.of("0", text(title, "来看看" + title), "3", text(title + "（微信）", "微信好友来看看" + title)));
        answer(exchange, 200, "application/json", new Gson().toJson(Map.of("code", 0, "msg", "ok", "data", data))
                .getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> text(String title, String context) {
        return Map.of("title", title, "context", context);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Path file = dir.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
        if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
            answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            answer(exchange, 200, file.toString().endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream",
                    Files.readAllBytes(file));
        }
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
