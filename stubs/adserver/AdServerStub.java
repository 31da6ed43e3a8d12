/*
 * A plain stand-in for the ad platform's server, written for this project's runs and tests. It is
 * not the platform: it answers the SDK's ad request with the bid that inventory.json (beside this
 * file) lists for the request's tag id, serves what those bids point at (solid PNG pictures, a
 * video file, a landing page, an .apk, the GDT two-step JSON) and records every tracking hit,
 * listed at GET /events. Start it in-process with start(0), or from the shell with main(port).
 */
package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class AdServerStub {

    private final HttpServer server;
    private final String base;
    private final JsonObject inventory;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private int clickIds;

    private AdServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        String json = new String(Files.readAllBytes(Paths.get("stubs/adserver/inventory.json")), StandardCharsets.UTF_8);
        inventory = JsonParser.parseString(json.replace("${base}", base)).getAsJsonObject();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static AdServerStub start(int port) throws IOException {
        return new AdServerStub(port);
    }

    /** The address to give the SDK through the system property sports.ad.server. */
    public String baseUrl() {
        return base;
    }

    /** The tracking URLs received so far, in order. */
    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/sdk/ds1/v1/") && "POST".equals(exchange.getRequestMethod())) {
            JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String tagId = request.getAsJsonObject("imps").get("tagId").getAsString();
            JsonObject response = new JsonObject();
            response.addProperty("id", request.has("id") ? request.get("id").getAsString() : "");
            response.addProperty("code", "200");
            JsonArray bids = new JsonArray();
            if (inventory.has(tagId)) {
                bids.add(inventory.get(tagId).deepCopy());
            }
            JsonObject seat = new JsonObject();
            seat.add("bids", bids);
            JsonArray seats = new JsonArray();
            seats.add(seat);
            response.add("seats", seats);
            send(exchange, "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/track/")) {
            events.add(exchange.getRequestURI().toString());
            send(exchange, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/events")) {
            send(exchange, "text/plain; charset=utf-8", String.join("\n", events()).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/img/")) {
            send(exchange, "image/png", png(Integer.parseInt(query.get("w")), Integer.parseInt(query.get("h")),
                    new Color(Integer.parseInt(query.get("rgb"), 16))));
        } else if (path.equals("/video.mp4")) {
            send(exchange, "video/mp4", video());
        } else if (path.startsWith("/landing")) {
            String page = "<html><head><title>Landing</title></head><body><h1>" + path.substring(1)
                    + "</h1><a id=\"next\" href=\"" + base + "/landing2\">next</a> <a id=\"app\" href=\"market://details?id=com.example.demo\">app</a></body></html>";
            send(exchange, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/gdt")) {
            String clickId = "click" + (++clickIds);
            String json = "{\"ret\":0,\"data\":{\"clickid\":\"" + clickId + "\",\"dstlink\":\"" + base + "/app.apk?clickid=" + clickId + "\"}}";
            send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/app.apk")) {
            send(exchange, "application/vnd.android.package-archive", apk());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** An MP4 file of its header boxes alone: the device's decoder is not part of any run here. */
    private static byte[] video() {
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        byte[] free = {0, 0, 0, 8, 'f', 'r', 'e', 'e'};
        byte[] file = new byte[ftyp.length + free.length];
        System.arraycopy(ftyp, 0, file, 0, ftyp.length);
        System.arraycopy(free, 0, file, ftyp.length, free.length);
        return file;
    }

    /** A zip archive shaped like an .apk, with a manifest entry naming the advertised package. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.example.demo\"/>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        AdServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ad server stand-in at " + stub.baseUrl());
    }
}
