// Stand-in for the app's backend API (repository/api: FitbuddVimeoApi, VimeoApi): a local HTTP server answering from a JSON data file.
package com.seltafen.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Data file: {"videos": {"<video id>": {"url": "<secure url>", "playable": "...", "download": "...",
 * "cast": "..."}}}. start(file) binds the loopback address on a free port, sets -Dapi.base.url and returns it.
 */
public final class ApiServer {
    private static HttpServer server;
    private static JsonObject videos;

    private ApiServer() {
    }

    public static synchronized String start(String dataFile) throws IOException {
        stop();
        try (FileReader r = new FileReader(dataFile)) {
            videos = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("videos");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        String url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
        System.setProperty("api.base.url", url);
        return url;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String[] segments = ex.getRequestURI().getPath().replaceAll("^/+", "").split("/");
        try {
            // GET /vimeo/{fbproject}/{cid}/mpd/{vid}?quality=..: {"success": true, "<vid>": playable url}
            if (segments.length == 5 && segments[0].equals("vimeo") && segments[3].equals("mpd")) {
                JsonObject video = videos.getAsJsonObject(segments[4]);
                if (video == null) {
                    reply(ex, 404, error("Unknown video " + segments[4]));
                    return;
                }
                JsonObject out = new JsonObject();
                out.addProperty("success", true);
                out.add(segments[4], video.get("playable"));
                reply(ex, 200, out);
                return;
            }
            // GET /vimeo/config/{vid}: {"id": vid, "playableLink": playable url}
            if (segments.length == 3 && segments[0].equals("vimeo") && segments[1].equals("config")) {
                JsonObject video = videos.getAsJsonObject(segments[2]);
                if (video == null) {
                    reply(ex, 404, error("Unknown video " + segments[2]));
                    return;
                }
                JsonObject out = new JsonObject();
                out.addProperty("id", segments[2]);
                out.add("playableLink", video.get("playable"));
                reply(ex, 200, out);
                return;
            }
            if (segments.length >= 2 && segments[0].equals("rpc") && ex.getRequestMethod().equals("POST")) {
                String token = ex.getRequestHeaders().getFirst("fb-token");
                if (token == null || token.isEmpty()) {
                    reply(ex, 401, error("Missing fb-token"));
                    return;
                }
                JsonObject body = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                switch (segments[1]) {
                    case "cast": {
                        // {"cid", "urls": [secure url]} -> {"urls": [cast url, or the url itself when unknown]}
                        JsonArray urls = new JsonArray();
                        for (JsonElement u : body.getAsJsonArray("urls")) {
                            JsonObject video = byUrl(u.getAsString());
                            urls.add(video != null ? video.get("cast") : u);
                        }
                        JsonObject out = new JsonObject();
                        out.add("urls", urls);
                        reply(ex, 200, out);
                        return;
                    }
                    case "mediaCast":
                        // {"media": [{videoId, url, ...}]} -> the same items with cast_url filled in when known
                        reply(ex, 200, fill(body, "cast", "cast_url"));
                        return;
                    case "mediaDownload":
                        // {"media": [{videoId, url, ...}]} -> the same items with url set to the download url when known
                        reply(ex, 200, fill(body, "download", "url"));
                        return;
                    default:
                }
            }
            reply(ex, 404, error("No such endpoint"));
        } catch (RuntimeException e) {
            reply(ex, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private static JsonObject fill(JsonObject body, String key, String field) {
        for (JsonElement e : body.getAsJsonArray("media")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject video = item.has("videoId") && !item.get("videoId").isJsonNull()
                    ? videos.getAsJsonObject(item.get("videoId").getAsString()) : null;
            if (video == null && item.has("url") && !item.get("url").isJsonNull()) video = byUrl(item.get("url").getAsString());
            if (video != null && video.has(key)) item.add(field, video.get(key));
        }
        return body;
    }

    private static JsonObject byUrl(String url) {
        for (Map.Entry<String, JsonElement> e : videos.entrySet()) {
            JsonElement u = e.getValue().getAsJsonObject().get("url");
            if (u != null && u.getAsString().equals(url)) return e.getValue().getAsJsonObject();
        }
        return null;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", message);
        return o;
    }

    private static void reply(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
