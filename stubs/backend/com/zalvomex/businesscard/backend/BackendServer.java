// Stands in for the app's backend server (the communicationchannel API, file uploads, vCards, the
// Google geocoding API and the PDF background), which is not reachable here.
package com.zalvomex.businesscard.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on 127.0.0.1 that keeps users, cards, wallets, uploaded files and login links
 * in memory and answers the app's requests on them with the JSON the app reads. Start it with
 * {@code new BackendServer().start()} (a free port) and point the app at {@link #baseUrl()}.
 */
public class BackendServer {

    private static final String API = "/_ah/api/communicationchannel/v1/";
    /** Keys of the user and the card in UserResponse and BCardResponse. */
    private static final String USER = "user", CARD = "bCard";
    private static final int SUCCESS = 1, EXISTS = 2, NOT_EXISTS = 3, INCORRECT_PASS = 4, CONFLICT = 409;
    /** Placeholder backgrounds it serves itself: file name and its plain colour. */
    private static final String[][] BACKGROUNDS = {
            {"fondo1.png", "#FFFFFF"}, {"fondo2.png", "#1E3A5F"}, {"fondo3.png", "#2E7D32"}, {"fondo4.png", "#F5E6C8"}};

    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private long nextId = 1;
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Map<Long, JsonObject> cards = new LinkedHashMap<>();
    /** Wallet entry id to {userId, cardId}. */
    private final Map<Long, long[]> wallets = new LinkedHashMap<>();
    private final Map<String, Long> loginLinks = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Geocoder geocoder = new Geocoder();

    /** A server that will take a free port. */
    public BackendServer() {
        this(0);
    }

    /** A server that will take the given port (0 = a free one). */
    public BackendServer(int port) {
        this.requestedPort = port;
    }

    public BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Like http://127.0.0.1:8080, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Starts the server on the port given as the first argument (8080 without one). */
    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Backend stand-in on " + backend.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith(API)) {
                String name = path.substring(API.length());
                String expected = expectedMethod(name);
                if (expected == null) {
                    send(exchange, 404, "text/plain", "No existe " + path);
                } else if (!expected.equals(method)) {
                    send(exchange, 405, "text/plain", "Usa " + expected);
                } else {
                    JsonObject answer;
                    synchronized (this) {
                        answer = api(name, query, body);
                    }
                    send(exchange, 200, "application/json; charset=utf-8", answer.toString());
                }
            } else if (path.equals("/upload") && method.equals("POST")) {
                JsonObject answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                send(exchange, answer == null ? 400 : 200, "application/json; charset=utf-8",
                        answer == null ? "{\"success\":false}" : answer.toString());
            } else if (path.startsWith("/files/") && method.equals("GET")) {
                String id = stripSizeSuffix(path.substring("/files/".length()));
                byte[] data;
                String type;
                synchronized (this) {
                    data = files.get(id);
                    type = fileTypes.get(id);
                }
                if (data == null) send(exchange, 404, "text/plain", "No existe " + path);
                else send(exchange, 200, type, data);
            } else if (path.startsWith("/businesscardgcs/") && method.equals("GET") && !path.contains("..")) {
                InputStream in = BackendServer.class.getResourceAsStream(stripSizeSuffix(path.substring(1)));
                if (in == null) send(exchange, 404, "text/plain", "No existe " + path);
                else send(exchange, 200, path.contains(".png") ? "image/png" : "image/jpeg", readAll(in));
            } else if (path.equals("/vcard") && method.equals("GET")) {
                String vCard;
                synchronized (this) {
                    vCard = vCard(cards.get(toLong(query.get("card"))));
                }
                if (vCard == null) send(exchange, 404, "text/plain", "No existe la tarjeta");
                else send(exchange, 200, "text/vcard; charset=utf-8", vCard);
            } else if (path.equals("/maps/api/geocode/json") && method.equals("GET")) {
                // Google's Geocoding API answers REQUEST_DENIED without a valid key, but this stub
                // reads no key parameter and passes only address and latlng on.
                send(exchange, 200, "application/json; charset=utf-8",
                        geocoder.geocode(query.get("address"), query.get("latlng")).toString());
            } else {
                send(exchange, 404, "text/plain", "No existe " + path);
            }
        } catch (RuntimeException e) {
            // A body that is not the JSON expected, or a malformed id
            send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    private static String expectedMethod(String name) {
        switch (name) {
            case "getUserByEmail": case "getWallet": case "getBCard": case "getBCardFromWalletId":
                return "GET";
            case "updateUser": case "updateBCard":
                return "PUT";
            case "removeBCardFromWallet": case "removeBCard":
                return "DELETE";
            case "insertUser": case "signInUser": case "insertLoginLink": case "loginLink":
            case "addCardToWallet": case "insertBCard": case "insertBCardOnly": case "allMyCards": case "allBackground":
                return "POST";
            default:
                return null;
        }
    }

    private JsonObject api(String name, Map<String, String> query, byte[] body) {
        switch (name) {
            case "insertUser": {
                JsonObject user = bodyObject(body);
                if (findUserByEmail(string(user, "email")) != null) return result(EXISTS, "El correo ya existe");
                long id = nextId++;
                user.addProperty("id", id);
                users.put(id, user);
                return result(SUCCESS, "Usuario creado", USER, user);
            }
            case "getUserByEmail": {
                JsonObject user = findUserByEmail(query.get("email"));
                return user == null ? result(NOT_EXISTS, "El usuario no existe") : result(SUCCESS, "", USER, user);
            }
            case "signInUser": {
                JsonObject user = findUserByEmail(query.get("email"));
                if (user == null) return result(NOT_EXISTS, "El usuario no existe");
                if (!String.valueOf(query.get("password")).equals(string(user, "password")))
                    return result(INCORRECT_PASS, "Contraseña incorrecta");
                return result(SUCCESS, "", USER, user);
            }
            case "updateUser": {
                JsonObject changes = bodyObject(body);
                JsonObject user = users.get(toLong(string(changes, "id")));
                if (user == null) return result(NOT_EXISTS, "El usuario no existe");
                JsonObject sameEmail = findUserByEmail(string(changes, "email"));
                if (sameEmail != null && sameEmail != user) return result(EXISTS, "El correo ya existe");
                for (Map.Entry<String, JsonElement> entry : changes.entrySet()) user.add(entry.getKey(), entry.getValue());
                return result(SUCCESS, "Usuario actualizado", USER, user);
            }
            case "insertLoginLink": {
                JsonObject user = findUserByEmail(query.get("email"));
                if (user == null) return result(NOT_EXISTS, "El usuario no existe");
                String id = UUID.randomUUID().toString().replace("-", "");
                loginLinks.put(id, user.get("id").getAsLong());
                System.out.println("Correo para " + string(user, "email") + ": https://cards.example/pass/" + id);
                return result(SUCCESS, "Enlace enviado");
            }
            case "loginLink": {
                Long userId = loginLinks.remove(String.valueOf(query.get("id")));
                JsonObject user = userId == null ? null : users.get(userId);
                return user == null ? result(NOT_EXISTS, "El enlace no es válido") : result(SUCCESS, "", USER, user);
            }
            case "getWallet": {
                Long userId = toLong(query.get("id"));
                JsonArray items = new JsonArray();
                for (Map.Entry<Long, long[]> entry : wallets.entrySet()) {
                    if (userId == null || entry.getValue()[0] != userId) continue;
                    JsonObject card = cards.get(entry.getValue()[1]);
                    JsonObject item = new JsonObject();
                    item.addProperty("id", entry.getKey());
                    item.addProperty("bCardId", entry.getValue()[1]);
                    item.addProperty("cardThumbnail", string(card, "cardThumbnail"));
                    item.addProperty("companyName", elemText(card, "companyName"));
                    item.addProperty("preview", preview(card));
                    items.add(item);
                }
                return result(SUCCESS, "", "items", items);
            }
            case "removeBCardFromWallet":
                return wallets.remove(toLong(query.get("id"))) == null
                        ? result(NOT_EXISTS, "No está en la cartera") : result(SUCCESS, "Tarjeta quitada");
            case "addCardToWallet": {
                Long cardId = toLong(query.get("cardId"));
                Long userId = toLong(query.get("userId"));
                JsonObject card = cards.get(cardId);
                if (card == null || !users.containsKey(userId)) return result(NOT_EXISTS, "La tarjeta o el usuario no existe");
                if (userId.equals(toLong(string(card, "userId"))) || walletEntry(userId, cardId) != null)
                    return result(CONFLICT, "La tarjeta ya está en la cartera o es propia");
                wallets.put(nextId++, new long[]{userId, cardId});
                return result(SUCCESS, "Tarjeta agregada");
            }
            case "getBCard": {
                JsonObject card = cards.get(toLong(query.get("id")));
                return card == null ? result(NOT_EXISTS, "La tarjeta no existe") : result(SUCCESS, "", CARD, card);
            }
            case "insertBCard": {
                JsonObject card = bodyObject(body);
                long id = nextId++;
                card.addProperty("id", id);
                cards.put(id, card);
                return result(SUCCESS, "Tarjeta creada", CARD, card);
            }
            case "insertBCardOnly": {
                Long userId = toLong(query.get("uId"));
                if (!users.containsKey(userId)) return result(NOT_EXISTS, "El usuario no existe");
                JsonObject card = bodyObject(body);
                long id = nextId++;
                card.addProperty("id", id);
                // A scanned card has no owner among the users; 0 is no user's id.
                if (string(card, "userId") == null) card.addProperty("userId", 0L);
                cards.put(id, card);
                wallets.put(nextId++, new long[]{userId, id});
                return result(SUCCESS, "Tarjeta agregada a la cartera");
            }
            case "updateBCard": {
                JsonObject changes = bodyObject(body);
                JsonObject card = cards.get(toLong(string(changes, "id")));
                if (card == null) return result(NOT_EXISTS, "La tarjeta no existe");
                for (Map.Entry<String, JsonElement> entry : changes.entrySet()) card.add(entry.getKey(), entry.getValue());
                return result(SUCCESS, "Tarjeta actualizada", CARD, card);
            }
            case "removeBCard": {
                Long id = toLong(query.get("id"));
                JsonObject card = cards.remove(id);
                if (card == null) return result(NOT_EXISTS, "La tarjeta no existe");
                wallets.values().removeIf(entry -> entry[1] == id);
                return result(SUCCESS, "Tarjeta borrada", CARD, card);
            }
            case "getBCardFromWalletId": {
                long[] entry = wallets.get(toLong(query.get("walletId")));
                JsonObject card = entry == null ? null : cards.get(entry[1]);
                return card == null ? result(NOT_EXISTS, "La tarjeta no existe") : result(SUCCESS, "", CARD, card);
            }
            case "allMyCards": {
                Long userId = toLong(query.get("userId"));
                JsonArray items = new JsonArray();
                for (JsonObject card : cards.values()) {
                    if (userId == null || !userId.equals(toLong(string(card, "userId")))) continue;
                    JsonObject item = new JsonObject();
                    item.add("id", card.get("id"));
                    item.addProperty("cardThumbnail", string(card, "cardThumbnail"));
                    item.addProperty("companyName", elemText(card, "companyName"));
                    items.add(item);
                }
                return result(SUCCESS, "", "items", items);
            }
            case "allBackground": {
                JsonArray items = new JsonArray();
                for (int i = 0; i < BACKGROUNDS.length; i++) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", i + 1);
                    item.addProperty("thumbnail", baseUrl() + "/businesscardgcs/backgrounds/" + BACKGROUNDS[i][0]);
                    item.addProperty("design", i + 1);
                    item.addProperty("color", (int) Long.parseLong("FF" + BACKGROUNDS[i][1].substring(1), 16));
                    items.add(item);
                }
                return result(SUCCESS, "", "items", items);
            }
            default:
                throw new IllegalStateException(name);
        }
    }

    /** Keeps the multipart field "file" and answers its URLs, or null when there is none. */
    private JsonObject upload(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return null;
        byte[] boundary = ("--" + contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        for (int start = indexOf(body, boundary, 0); start >= 0; ) {
            int next = indexOf(body, boundary, start + boundary.length);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, Math.max(0, headersEnd - start), StandardCharsets.UTF_8);
            if (headersEnd > 0 && headersEnd < next && headers.contains("name=\"file\"")) {
                byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                String type = "application/octet-stream";
                for (String line : headers.split("\r\n"))
                    if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
                String id = UUID.randomUUID().toString().replace("-", "");
                synchronized (this) {
                    files.put(id, data);
                    fileTypes.put(id, type);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("success", true);
                answer.addProperty("mainUrl", baseUrl() + "/files/" + id);
                answer.addProperty("secondaryUrl", baseUrl() + "/files/" + id);
                return answer;
            }
            start = next;
        }
        return null;
    }

    /** A vCard 3.0 of the card with what its owner shares, or null when there is no card. */
    private static String vCard(JsonObject card) {
        if (card == null) return null;
        StringBuilder v = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        String name = elemText(card, "name"), lastName = elemText(card, "lastName");
        v.append("N:").append(escape(lastName)).append(';').append(escape(name)).append(";;;\r\n");
        v.append("FN:").append(escape((nonNull(name) + " " + nonNull(lastName)).trim())).append("\r\n");
        line(v, "ORG", sharedText(card, "companyName"));
        line(v, "TITLE", sharedText(card, "workPosition"));
        String whatsApp = sharedText(card, "whatsApp"), countryCode = nonNull(string(card, "countryCode"));
        line(v, "TEL;TYPE=CELL", whatsApp == null ? null
                : (countryCode.isEmpty() ? "" : "+" + countryCode.replace("+", "")) + whatsApp);
        line(v, "EMAIL;TYPE=INTERNET", sharedText(card, "email"));
        line(v, "URL", sharedText(card, "webSite"));
        if (shown(card, "showCompanyPhone")) line(v, "TEL;TYPE=WORK", string(card, "companyPhone"));
        if (shown(card, "showCompanyAddress") && string(card, "companyAddress") != null)
            v.append("ADR;TYPE=WORK:;;").append(escape(string(card, "companyAddress"))).append(";;;;\r\n");
        if (shown(card, "showFacebook")) line(v, "X-SOCIALPROFILE;TYPE=facebook", string(card, "facebook"));
        if (shown(card, "showTwitter")) line(v, "X-SOCIALPROFILE;TYPE=twitter", string(card, "twitter"));
        if (shown(card, "showLinkedin")) line(v, "X-SOCIALPROFILE;TYPE=linkedin", string(card, "linkedin"));
        if (shown(card, "showAbout")) line(v, "NOTE", string(card, "about"));
        return v.append("END:VCARD\r\n").toString();
    }

    private static void line(StringBuilder v, String key, String value) {
        if (value != null && !value.isEmpty()) v.append(key).append(':').append(escape(value)).append("\r\n");
    }

    private static String escape(String value) {
        return nonNull(value).replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\n", "\\n");
    }

    /** The text a wallet search looks in: names, company, position and e-mail. */
    private static String preview(JsonObject card) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"name", "lastName", "companyName", "workPosition", "email"}) {
            String value = elemText(card, key);
            if (value != null) text.append(text.length() == 0 ? "" : " ").append(value);
        }
        return text.toString();
    }

    private JsonObject findUserByEmail(String email) {
        if (email == null) return null;
        for (JsonObject user : users.values())
            if (email.trim().equalsIgnoreCase(nonNull(string(user, "email")).trim())) return user;
        return null;
    }

    private Long walletEntry(long userId, long cardId) {
        for (Map.Entry<Long, long[]> entry : wallets.entrySet())
            if (entry.getValue()[0] == userId && entry.getValue()[1] == cardId) return entry.getKey();
        return null;
    }

    private static JsonObject result(int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        return result;
    }

    /** A result that also carries the user, the card or the items under key. */
    private static JsonObject result(int code, String message, String key, JsonElement value) {
        JsonObject result = result(code, message);
        result.add(key, value);
        return result;
    }

    private static JsonObject bodyObject(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String elemText(JsonObject card, String key) {
        JsonElement elem = card == null ? null : card.get(key);
        return elem != null && elem.isJsonObject() ? string(elem.getAsJsonObject(), "text") : null;
    }

    /** The element's text unless its owner hides it (show false). */
    private static String sharedText(JsonObject card, String key) {
        JsonElement elem = card.get(key);
        boolean hidden = elem != null && elem.isJsonObject() && "false".equals(string(elem.getAsJsonObject(), "show"));
        return hidden ? null : elemText(card, key);
    }

    private static boolean shown(JsonObject card, String key) {
        return "true".equals(string(card, key));
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static Long toLong(String value) {
        return value == null || value.isEmpty() ? null : Long.valueOf(value.trim());
    }

    /** Drops a "=s1600"-like size suffix, as the image URLs the adapters make carry one. */
    private static String stripSizeSuffix(String name) {
        // Google's image serving URLs resize the image to the size given after =s, but this stub
        // drops that suffix and always serves the stored bytes at their own size.
        int i = name.indexOf("=s");
        return i < 0 ? name : name.substring(0, i);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) if (data[i + j] != target[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
