// Stand-in for the ad servers the SDK talks to (fetch_config, the union slot, images, click and
// impression URLs, the stats upload), for tests and the example. Not part of the SDK.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/** Serves the placements of a data file on 127.0.0.1 and records every request it gets. */
public final class AdServer {
    /** One received request. */
    public static final class Request {
        public final String method, path, query, body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final String base;
    private final JSONObject placements;
    private final List<Request> received = new ArrayList<>();

    private AdServer(File dataFile) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        final String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        placements = new JSONObject(text.replace("${server}", base)).getJSONObject("placements");
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server for dataFile and points union.config.url and union.stats.url at it. */
    public static AdServer start(File dataFile) throws Exception {
        final AdServer adServer = new AdServer(dataFile);
        System.setProperty("union.config.url", adServer.url("/fetch_config"));
        System.setProperty("union.stats.url", adServer.url("/stats/"));
        return adServer;
    }

    /** The absolute URL of path, e.g. url("/img/1.png"). */
    public String url(String path) {
        return base + path;
    }

    /** The requests received so far whose path starts with pathPrefix, oldest first. */
    public List<Request> received(String pathPrefix) {
        final List<Request> result = new ArrayList<>();
        synchronized (received) {
            for (Request request : received) {
                if (request.path.startsWith(pathPrefix)) {
                    result.add(request);
                }
            }
        }
        return result;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            final String method = exchange.getRequestMethod();
            final String path = exchange.getRequestURI().getPath();
            final String query = exchange.getRequestURI().getRawQuery();
            final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (received) {
                received.add(new Request(method, path, query, body));
            }
            byte[] answer = new byte[0];
            String type = "application/json; charset=utf-8";
            if (method.equals("POST") && path.equals("/fetch_config")) {
                answer = fetchConfig(new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8);
            } else if (method.equals("GET") && path.equals("/slot")) {
                final JSONObject placement = placements.optJSONObject(param(query, "pub"));
                final JSONObject ads = placement == null ? null : placement.optJSONObject("ads");
                final JSONArray list = ads == null ? null : ads.optJSONArray(param(query, "adtype"));
                answer = new JSONObject().put("code", 0).put("data", new JSONObject()
                        .put("ads", list == null ? new JSONArray() : list)).toString().getBytes(StandardCharsets.UTF_8);
            } else if (method.equals("GET") && path.startsWith("/img/")) {
                final BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                image.setRGB(0, 0, Color.RED.getRGB());
                final ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                answer = png.toByteArray();
                type = "image/png";
            } else if (!path.startsWith("/click/") && !path.startsWith("/imp/")
                    && !(method.equals("POST") && path.startsWith("/stats/"))) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private JSONObject fetchConfig(JSONObject request) throws Exception {
        final JSONObject placement = placements.optJSONObject(request.optString("placement_id"));
        if (placement == null) {
            return new JSONObject().put("code", 1).put("msg", "unknown placement");
        }
        final JSONObject data = new JSONObject();
        final JSONArray configs = request.optJSONArray("configs");
        for (int i = 0; configs != null && i < configs.length(); i++) {
            final String type = configs.getJSONObject(i).optString("type");
            if (type.equals("mediation")) {
                data.put(type, new JSONObject().put("advertisers", placement.optJSONArray("advertisers"))
                        .put("anchor", "1").put("expire", 3600000L));
            } else if (type.equals("union_data")) {
                data.put(type, new JSONObject().put("slot_url", base + "/slot").put("client_ip", "127.0.0.1")
                        .put("anchor", "1").put("expire", 3600000L));
            }
        }
        return new JSONObject().put("code", 0).put("data", data);
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }
}
