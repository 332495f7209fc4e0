/*
 * Stand-in for the app's server (the host that ApiUrls names), which can't be had: a small working
 * server on loopback, serving the API actions and the files the app asks for from the data in
 * stubs/server/data. Started by the tests and by the README's start command.
 */
package com.syridex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    static final String API = "/api/v1.2";
    static final int PAGE_SIZE = 10;

    private final HttpServer http;
    private final File data;
    private final List<JsonObject> textbooks = new ArrayList<>();
    private final List<JsonObject> picbooks = new ArrayList<>();
    private final List<JsonElement> albums = new ArrayList<>();
    private final List<JsonObject> dsnbooks = new ArrayList<>();
    private final Map<String, Integer> reads = new ConcurrentHashMap<>();
    private final JsonObject phrases;
    /** The zip of each textbook folder, built once from its files. */
    private final Map<String, byte[]> zips = new HashMap<>();
    private final Map<String, Integer> downloads = new ConcurrentHashMap<>();

    private StubServer(File data) throws IOException {
        this.data = data;
        for (JsonElement book : JsonParser.parseString(read(new File(data, "textbooks.json"))).getAsJsonArray()) {
            textbooks.add(book.getAsJsonObject());
        }
        for (JsonElement book : JsonParser.parseString(read(new File(data, "picbooks.json"))).getAsJsonArray()) {
            picbooks.add(book.getAsJsonObject());
        }
        for (JsonElement album : JsonParser.parseString(read(new File(data, "albums.json"))).getAsJsonArray()) {
            albums.add(album);
        }
        for (JsonElement book : JsonParser.parseString(read(new File(data, "dsnbooks.json"))).getAsJsonArray()) {
            dsnbooks.add(book.getAsJsonObject());
        }
        phrases = JsonParser.parseString(read(new File(data, "phrases.json"))).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext(API + "/", exchange -> answer(exchange, this::api));
        http.createContext("/files/", exchange -> answer(exchange, this::file));
    }

    /** Starts a server on a free loopback port over the data in dataDir. */
    public static StubServer start(File dataDir) throws IOException {
        StubServer server = new StubServer(dataDir);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** What ApiUrls.baseUrl is set to. */
    public String baseUrl() {
        return host() + API;
    }

    String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** A slow network: the pause before each answer and after each 4 KB of a file. */
    public volatile int delayMs;

    /** How often download_book was called for the book. */
    public int downloads(int bookId) {
        return downloads.getOrDefault(String.valueOf(bookId), 0);
    }

    interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    private void answer(HttpExchange exchange, Handler handler) {
        try {
            pause(delayMs);
            handler.handle(exchange);
        } catch (IOException | RuntimeException e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    // ---- the API

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String path = exchange.getRequestURI().getPath().substring(API.length());
        String action = params.getOrDefault("action", "");
        JsonElement result;
        switch (path + "#" + action) {
            case "/himi/book#all_click_reading_book":
                result = bookList(page(textbooks, number(params.get("p"), 1)));
                break;
            case "/himi/book#click_reading_book":
                result = bookList(search(params.get("q"), params.get("grade")));
                break;
            case "/himi/book#recommend_click_reading_books":
                result = bookList(leaveOut(params.getOrDefault("book", "")));
                break;
            case "/himi/book#download_book":
                JsonObject counted = new JsonObject();
                counted.addProperty("downloads", downloads.merge(params.get("id"), 1, Integer::sum));
                result = counted;
                break;
            case "/himi/book#app_index":
                result = shelf(params);
                break;
            case "/himi/book#get_book":
                JsonObject book = picbook(params.get("book"));
                if (book == null) {
                    send(exchange, 200, envelope(1, "no such book", JsonNull.INSTANCE));
                    return;
                }
                result = rawBook(book);
                break;
            case "/himi/book#disney_book_list":
                result = disneyPage(params.get("category_id"), number(params.get("p"), 1));
                break;
            case "/himi/book#read_done":
                if (picbook(params.get("book")) == null) {
                    send(exchange, 200, envelope(1, "no such book", JsonNull.INSTANCE));
                    return;
                }
                // a star for each time the book was read, at most 3
                JsonObject stars = new JsonObject();
                stars.addProperty("stars", Math.min(3, reads.merge(params.get("book"), 1, Integer::sum)));
                result = stars;
                break;
            case "/himi/book#album_list":
                JsonArray page = new JsonArray();
                for (JsonElement album : page(albums, number(params.get("p"), 1))) {
                    JsonObject row = album.getAsJsonObject().deepCopy();
                    row.addProperty("cover", host() + "/files/cover.png");
                    page.add(row);
                }
                result = page;
                break;
            case "/himi#translate":
                // a small phrase table; text it does not know comes back as it came
                String cn = params.getOrDefault("cn", "");
                JsonObject translated = new JsonObject();
                translated.addProperty("en", phrases.has(cn) ? phrases.get(cn).getAsString() : cn);
                result = translated;
                break;
            case "/himi/user#auto_signin":
                String session = UUID.randomUUID().toString();
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
                JsonObject selfinfo = new JsonObject();
                selfinfo.addProperty("auto_signup", true);
                result = selfinfo;
                break;
            default:
                send(exchange, 200, envelope(1, "unknown action: " + path + " " + action, JsonNull.INSTANCE));
                return;
        }
        send(exchange, 200, envelope(0, "", result));
    }

    static byte[] envelope(int code, String message, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.addProperty("hash", md5(data.toString().getBytes(StandardCharsets.UTF_8)));
        body.add("data", data);
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    static <T> List<T> page(List<T> all, int p) {
        int from = Math.min(all.size(), Math.max(0, (p - 1) * PAGE_SIZE));
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private List<JsonObject> search(String q, String grade) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject book : textbooks) {
            boolean text = q == null || book.get("item_name").getAsString().contains(q)
                    || book.get("bookn_ame").getAsString().contains(q);
            if (text && (grade == null || grade.equals(book.get("grade").getAsString()))) {
                found.add(book);
            }
        }
        return found;
    }

    private List<JsonObject> leaveOut(String ids) {
        List<String> shelf = Arrays.asList(ids.split(","));
        List<JsonObject> rest = new ArrayList<>();
        for (JsonObject book : textbooks) {
            if (!shelf.contains(book.get("id").getAsString())) rest.add(book);
        }
        return rest;
    }

    /** The books as the app reads them, with the address and MD5 of each one's zip. */
    private JsonObject bookList(List<JsonObject> books) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject book : books) {
            JsonObject row = book.deepCopy();
            JsonElement folder = row.remove("folder");
            row.addProperty("icon", host() + "/files/cover.png");
            // a row that names no folder is a book without a download URL
            if (folder != null) {
                row.addProperty("download_url", host() + "/files/textbook/" + folder.getAsString() + ".zip");
                row.addProperty("download_md5", md5(zip(folder.getAsString())));
            }
            row.addProperty("clickread", true);
            list.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("book_list", list);
        return result;
    }

    /** A page of a Disney category: its books, whether more follow, and the next page. */
    private JsonObject disneyPage(String category, int p) {
        List<JsonObject> inCategory = new ArrayList<>();
        for (JsonObject book : dsnbooks) {
            if (book.get("category_id").getAsString().equals(category)) inCategory.add(book);
        }
        JsonArray books = new JsonArray();
        for (JsonObject book : page(inCategory, p)) {
            JsonObject row = new JsonObject();
            row.addProperty("cover", host() + "/files/cover.png");
            row.addProperty("title", book.get("title").getAsString());
            books.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("books", books);
        result.addProperty("has_more", p * PAGE_SIZE < inCategory.size());
        result.addProperty("p", p + 1);
        return result;
    }

    private JsonObject picbook(String id) {
        for (JsonObject book : picbooks) {
            if (book.get("id").getAsString().equals(id)) return book;
        }
        return null;
    }

    /** The picture books of a grade level, or of a level and category. */
    private JsonObject shelf(Map<String, String> params) {
        JsonArray books = new JsonArray();
        for (JsonObject book : picbooks) {
            boolean match = params.containsKey("grade_level")
                    ? book.get("grade_level").getAsString().equals(params.get("grade_level"))
                    : book.get("level").getAsString().equals(params.get("level"))
                    && book.get("cat").getAsString().equals(params.get("cat"));
            if (match) {
                JsonObject row = new JsonObject();
                row.addProperty("id", book.get("id").getAsString());
                row.addProperty("cover", host() + "/files/cover.png");
                row.addProperty("level", book.get("level").getAsString());
                row.addProperty("title", book.get("title").getAsString());
                books.add(row);
            }
        }
        JsonObject result = new JsonObject();
        result.add("books", books);
        return result;
    }

    /** A picture book as get_book gives it: the book encoded under a fresh nonce, and its quiz. */
    private JsonObject rawBook(JsonObject book) throws IOException {
        String files = host() + "/files/picbooks/";
        JsonArray pages = new JsonArray();
        for (JsonElement element : book.getAsJsonArray("pages")) {
            JsonObject page = element.getAsJsonObject().deepCopy();
            page.addProperty("page_img", files + page.get("page_img").getAsString());
            for (JsonElement section : page.getAsJsonArray("sections")) {
                String audio = section.getAsJsonObject().get("section_audio").getAsString();
                section.getAsJsonObject().addProperty("section_audio", audio.isEmpty() ? "" : files + audio);
            }
            pages.add(page);
        }
        JsonObject decoded = new JsonObject();
        decoded.addProperty("book_uid", book.get("id").getAsString());
        decoded.addProperty("title", book.get("title").getAsString());
        decoded.add("pages", pages);
        JsonArray quizzes = new JsonArray();
        for (JsonElement element : book.getAsJsonArray("quiz")) {
            JsonObject quiz = element.getAsJsonObject().deepCopy();
            JsonObject page = pages.get(quiz.get("page_num").getAsInt() - 1).getAsJsonObject();
            String audio = page.getAsJsonArray("sections").get(0).getAsJsonObject().get("section_audio").getAsString();
            quiz.addProperty("audio_url", audio);
            quiz.addProperty("file_md5", md5(Files.readAllBytes(new File(data, "files/picbooks/"
                    + audio.substring(files.length())).toPath())));
            quizzes.add(quiz);
        }
        String nonce = UUID.randomUUID().toString().substring(0, 8);
        JsonObject raw = new JsonObject();
        raw.addProperty("book_encoded", encode(decoded.toString(), nonce));
        raw.addProperty("nonce", nonce);
        raw.addProperty("background_img", host() + "/files/cover.png");
        raw.add("quiz_data", quizzes);
        return raw;
    }

    /** The server's book encoding: UTF-8, each byte XOR-ed in turn with the nonce's bytes, Base64. */
    public static String encode(String json, String nonce) {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        byte[] key = nonce.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= key[i % key.length];
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    // ---- files, with Range

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] body;
        if (name.startsWith("textbook/") && name.endsWith(".zip")) {
            String folder = name.substring("textbook/".length(), name.length() - 4);
            body = new File(data, "textbooks/" + folder).isDirectory() ? zip(folder) : null;
        } else {
            File file = new File(data, "files/" + name);
            body = file.isFile() && !name.contains("..") ? Files.readAllBytes(file.toPath()) : null;
        }
        if (body == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, body);
            return;
        }
        String[] bounds = range.substring("bytes=".length()).split("-", -1);
        long start = bounds[0].isEmpty() ? 0 : Long.parseLong(bounds[0]);
        long end = bounds[1].isEmpty() ? body.length - 1 : Math.min(Long.parseLong(bounds[1]), body.length - 1);
        if (start >= body.length || start > end) {
            exchange.getResponseHeaders().add("Content-Range", "bytes */" + body.length);
            send(exchange, 416, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
        byte[] part = Arrays.copyOfRange(body, (int) start, (int) end + 1);
        exchange.sendResponseHeaders(206, part.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int off = 0; off < part.length; off += 4096) {
                out.write(part, off, Math.min(4096, part.length - off));
                out.flush();
                pause(delayMs);
            }
        }
    }

    private static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    synchronized byte[] zip(String folder) throws IOException {
        byte[] zip = zips.get(folder);
        if (zip == null) {
            File root = new File(data, "textbooks/" + folder);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(bytes)) {
                for (String name : walk(root, "")) {
                    ZipEntry entry = new ZipEntry(name);
                    entry.setTime(0);
                    out.putNextEntry(entry);
                    out.write(Files.readAllBytes(new File(root, name).toPath()));
                    out.closeEntry();
                }
            }
            zip = bytes.toByteArray();
            zips.put(folder, zip);
        }
        return zip;
    }

    /** The files under dir, by path, in name order. */
    private static List<String> walk(File dir, String prefix) {
        List<String> names = new ArrayList<>();
        File[] children = dir.listFiles();
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                names.addAll(walk(child, prefix + child.getName() + "/"));
            } else {
                names.add(prefix + child.getName());
            }
        }
        return names;
    }

    // ---- plumbing

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = exchange.getRequestBody().read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
