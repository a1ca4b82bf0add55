/*
 * STAND-IN: a small working replacement of the sticker server (REST API, sticker images and
 * analytics events), which can't be had here. It serves every route of FenravioService under
 * /api/{key}/ on 127.0.0.1, from the data in fenravio-stub/data.json, with state kept in memory.
 */
package com.fenravio.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Loads data.json into in-memory maps, keeping each sticker's use count apart, and after start()
 * answers on a free loopback port until stop(); url() needs start() first. Every request runs
 * under the instance lock, and a RuntimeException from bad input becomes a 400 JSON error. On
 * first use, a user gets new user packs for the default packs and an empty recents list; user
 * routes check Basic auth of the user and key. Posting a recent moves the sticker to the front,
 * keeps 30 and counts a use, as an insertion event does. Popular lists the used stickers, most
 * uses first and ties by lower id, and a kinds parameter filters sticker lists.
 */
public final class StickerServer {

    private static final int MAX_RECENTS = 30;

    private final Gson gson = new Gson();
    private final Map<Integer, JsonObject> stickers = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> packs = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> channels = new LinkedHashMap<>();
    private final Map<String, JsonArray> emotions = new HashMap<>();
    private final JsonArray defaultUserPacks;
    private final Map<Integer, Integer> uses = new HashMap<>();
    private final Map<String, List<JsonObject>> userPacks = new HashMap<>();
    private final Map<String, List<Integer>> recents = new HashMap<>();
    private final List<JsonObject> events = new CopyOnWriteArrayList<>();
    private int nextUserPackId = 100;
    private HttpServer server;

    public StickerServer() {
        JsonObject data = gson.fromJson(new InputStreamReader(resource("data.json"), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement e : data.getAsJsonArray("stickers")) {
            JsonObject sticker = e.getAsJsonObject();
            uses.put(sticker.get("id").getAsInt(), sticker.remove("uses").getAsInt());
            stickers.put(sticker.get("id").getAsInt(), sticker);
        }
        for (JsonElement e : data.getAsJsonArray("packs")) {
            packs.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("channels")) {
            channels.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("emotions").entrySet()) {
            emotions.put(e.getKey(), e.getValue().getAsJsonArray());
        }
        defaultUserPacks = data.getAsJsonArray("default_user_packs");
    }

    public StickerServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The analytics events received so far, oldest first.
     */
    public List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            synchronized (this) {
                route(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(e.toString()));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        List<String> path = new ArrayList<>();
        for (String segment : ex.getRequestURI().getRawPath().substring(1).split("/")) {
            path.add(URLDecoder.decode(segment, "UTF-8"));
        }
        String method = ex.getRequestMethod();
        Set<String> kinds = kinds(ex.getRequestURI().getRawQuery());
        if (path.get(0).equals("v1") && path.size() == 2 && path.get(1).equals("events") && method.equals("POST")) {
            JsonObject event = gson.fromJson(body(ex), JsonObject.class);
            events.add(event);
            if ("insertion".equals(event.get("event").getAsString())) {
                use(event.get("sticker_id").getAsInt());
            }
            send(ex, 204, null);
        } else if (path.get(0).equals("stickers") && path.size() == 3 && method.equals("GET")) {
            image(ex, stickers.get(Integer.parseInt(path.get(1))), path.get(2));
        } else if (path.get(0).equals("packs") && path.size() == 3 && method.equals("GET")) {
            JsonObject pack = packs.get(Integer.parseInt(path.get(1)));
            image(ex, pack == null ? null : sticker(pack.getAsJsonArray("stickers").get(0).getAsInt()), path.get(2));
        } else if (path.get(0).equals("api") && path.size() >= 3) {
            api(ex, path.get(1), path.subList(2, path.size()), method, kinds);
        } else {
            send(ex, 404, error("No route " + path));
        }
    }

    private void api(HttpExchange ex, String key, List<String> path, String method, Set<String> kinds) throws IOException {
        String route = method + " " + String.join("/", path);
        JsonObject answer = new JsonObject();
        if (route.equals("GET sticker_packs")) {
            JsonArray list = new JsonArray();
            for (JsonObject pack : packs.values()) {
                list.add(packJson(pack));
            }
            answer.add("sticker_packs", list);
        } else if (route.equals("GET stickers/popular")) {
            List<Integer> used = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : uses.entrySet()) {
                if (e.getValue() > 0) {
                    used.add(e.getKey());
                }
            }
            used.sort((a, b) -> uses.get(b) - uses.get(a) != 0 ? uses.get(b) - uses.get(a) : a - b);
            answer.add("stickers", stickerList(used, kinds));
        } else if (route.equals("GET channels")) {
            JsonArray list = new JsonArray();
            for (JsonObject channel : channels.values()) {
                JsonObject c = new JsonObject();
                c.add("id", channel.get("id"));
                c.add("name", channel.get("name"));
                list.add(c);
            }
            answer.add("channels", list);
        } else if (path.size() == 2 && path.get(0).equals("channels") && method.equals("GET")) {
            JsonObject channel = channels.get(Integer.parseInt(path.get(1)));
            if (channel == null) {
                send(ex, 404, error("No channel " + path.get(1)));
                return;
            }
            answer.add("stickers", stickerList(ids(channel.getAsJsonArray("stickers")), kinds));
        } else if (path.size() == 2 && path.get(0).equals("emotions") && method.equals("GET")) {
            JsonArray ids = emotions.get(path.get(1));
            answer.add("stickers", stickerList(ids == null ? new ArrayList<>() : ids(ids), kinds));
        } else if (path.size() == 3 && path.get(0).equals("stickers") && path.get(1).equals("recommend") && method.equals("GET")) {
            Set<String> words = new HashSet<>(Arrays.asList(path.get(2).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
            List<Integer> matching = new ArrayList<>();
            for (JsonObject sticker : stickers.values()) {
                for (JsonElement keyword : sticker.getAsJsonArray("keywords")) {
                    if (words.contains(keyword.getAsString()) && !matching.contains(sticker.get("id").getAsInt())) {
                        matching.add(sticker.get("id").getAsInt());
                    }
                }
            }
            answer.addProperty("request_id", UUID.randomUUID().toString());
            answer.add("stickers", stickerList(matching, kinds));
        } else if (path.size() >= 3 && path.get(0).equals("users")) {
            String user = path.get(1);
            if (!("Basic " + Base64.getEncoder().encodeToString((user + ":" + key).getBytes(StandardCharsets.UTF_8)))
                    .equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, error("Not authenticated as " + user));
                return;
            }
            answer = user(ex, user, path.subList(2, path.size()), method, kinds);
            if (answer == null) {
                return;
            }
        } else {
            send(ex, 404, error("No route " + route));
            return;
        }
        send(ex, 200, answer);
    }

    private JsonObject user(HttpExchange ex, String user, List<String> path, String method, Set<String> kinds) throws IOException {
        List<JsonObject> packsOfUser = userPacks.computeIfAbsent(user, u -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement id : defaultUserPacks) {
                list.add(userPack(id.getAsInt()));
            }
            return list;
        });
        List<Integer> recent = recents.computeIfAbsent(user, u -> new ArrayList<>());
        String route = method + " " + String.join("/", path);
        JsonObject answer = new JsonObject();
        if (route.equals("GET user_sticker_packs")) {
            JsonArray list = new JsonArray();
            packsOfUser.forEach(list::add);
            answer.add("user_packs", list);
        } else if (route.equals("POST user_sticker_packs")) {
            int packId = gson.fromJson(body(ex), JsonObject.class).getAsJsonObject("user_sticker_pack").get("sticker_pack_id").getAsInt();
            if (!packs.containsKey(packId)) {
                send(ex, 404, error("No pack " + packId));
                return null;
            }
            JsonObject userPack = userPack(packId);
            packsOfUser.add(0, userPack);
            answer.add("user_pack", userPack);
        } else if (method.equals("DELETE") && path.size() == 2 && path.get(0).equals("user_sticker_packs")) {
            int id = Integer.parseInt(path.get(1));
            if (!packsOfUser.removeIf(p -> p.get("id").getAsInt() == id)) {
                send(ex, 404, error("No user pack " + id));
                return null;
            }
            send(ex, 204, null);
            return null;
        } else if (route.equals("GET stickers/recent")) {
            answer.add("stickers", stickerList(recent, kinds));
        } else if (route.equals("POST stickers/recent")) {
            JsonObject sent = gson.fromJson(body(ex), JsonObject.class);
            int id = sent.getAsJsonObject("sticker").get("id").getAsInt();
            if (!stickers.containsKey(id)) {
                send(ex, 404, error("No sticker " + id));
                return null;
            }
            recent.remove(Integer.valueOf(id));
            recent.add(0, id);
            if (recent.size() > MAX_RECENTS) {
                recent.subList(MAX_RECENTS, recent.size()).clear();
            }
            use(id);
            answer.add("sticker", sticker(id));
        } else {
            send(ex, 404, error("No route " + route));
            return null;
        }
        return answer;
    }

    private JsonObject userPack(int packId) {
        JsonObject userPack = new JsonObject();
        userPack.addProperty("id", nextUserPackId++);
        userPack.add("pack", packJson(packs.get(packId)));
        return userPack;
    }

    private JsonObject packJson(JsonObject pack) {
        JsonObject json = new JsonObject();
        json.add("id", pack.get("id"));
        json.add("name", pack.get("name"));
        json.add("stickers", stickerList(ids(pack.getAsJsonArray("stickers")), null));
        return json;
    }

    private JsonArray stickerList(List<Integer> ids, Set<String> kinds) {
        JsonArray list = new JsonArray();
        for (int id : ids) {
            JsonObject sticker = sticker(id);
            if (kinds == null || kinds.contains(sticker.get("kind").getAsString())) {
                list.add(sticker);
            }
        }
        return list;
    }

    private JsonObject sticker(int id) {
        return stickers.get(id);
    }

    private void use(int stickerId) {
        uses.merge(stickerId, 1, Integer::sum);
    }

    /**
     * Sends the sticker's image file ("<size>.<extension>", with any size), if the sticker has
     * that type.
     */
    private void image(HttpExchange ex, JsonObject sticker, String name) throws IOException {
        String[] parts = name.split("\\.");
        Integer.parseInt(parts[0]);
        String type = parts.length != 2 ? null
                : parts[1].equals("png") ? "IMAGE_PNG" : parts[1].equals("gif") ? "IMAGE_GIF" : parts[1].equals("mp4") ? "VIDEO_MP4" : null;
        InputStream in = sticker == null || type == null || !sticker.getAsJsonArray("types").toString().contains(type) ? null
                : StickerServer.class.getClassLoader().getResourceAsStream("fenravio-stub/images/" + sticker.get("color").getAsString() + "." + parts[1]);
        if (in == null) {
            send(ex, 404, error("No image " + name));
            return;
        }
        byte[] bytes = readAll(in);
        ex.getResponseHeaders().set("Content-Type", parts[1].equals("mp4") ? "video/mp4" : "image/" + parts[1]);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static List<Integer> ids(JsonArray array) {
        List<Integer> ids = new ArrayList<>();
        array.forEach(e -> ids.add(e.getAsInt()));
        return ids;
    }

    private static Set<String> kinds(String query) {
        if (query != null) {
            for (String parameter : query.split("&")) {
                if (parameter.startsWith("kinds=")) {
                    return new HashSet<>(Arrays.asList(parameter.substring(6).replace("%2C", ",").split(",")));
                }
            }
        }
        return null;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static InputStream resource(String name) {
        return StickerServer.class.getClassLoader().getResourceAsStream("fenravio-stub/" + name);
    }
}
