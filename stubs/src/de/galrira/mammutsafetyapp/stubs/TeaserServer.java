/*
 * Runs a small HTTP server on the loopback address with three contexts, created in start and torn
 * down by stop: teaser queries, a generated grey 60 by 30 PNG, and form sign-ups. Teaser and
 * sign-up requests first pass a Basic auth check against the configured user and password, which
 * answers 401 itself. A teaser query re-reads the data file on each request and splits its
 * top-level JSON object into raw values per language with JsonObjects. It returns the entry for
 * the lang parameter, else the "en" one, else "{}", with "${server}" replaced by this server's
 * address. A sign-up is kept in a synchronized in-memory list and appended as one line to the
 * registrations file before the status reply is sent.
 */
package de.galrira.mammutsafetyapp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the real teaser and registration server, for development and tests only. Listens on
 * 127.0.0.1 and answers:
 * <ul>
 * <li>GET /teaser?platform=..&amp;resolution=..&amp;lang=.. (basic auth): the teaser for lang from
 * the data file, English when that language has none. "${server}" in the data becomes this
 * server's address.</li>
 * <li>GET /teaser/image.png: the dynamic teaser's image (a small PNG made here).</li>
 * <li>POST /alpineschool/register (basic auth, form fields name and email): stores the sign-up and
 * answers {"status":"success"} when both are filled, {"status":"error"} otherwise.</li>
 * </ul>
 * The data file is a JSON object keyed by language code, each value one teaser response. It is
 * read on every request, so editing or replacing it changes what the next query gets.
 */
public class TeaserServer {

    public static final String TEASER_PATH = "/teaser";
    public static final String IMAGE_PATH = "/teaser/image.png";
    public static final String REGISTER_PATH = "/alpineschool/register";
    public static final String DEFAULT_USER = "app";
    public static final String DEFAULT_PASSWORD = "teaser-secret";
    public static final int DEFAULT_PORT = 8089;
    private static final String FALLBACK_LANG = "en";

    private final int port;
    private final String user;
    private final String password;
    private volatile Path dataFile;
    private Path registrationsFile = Paths.get("target", "stub-registrations.txt");
    private final List<Map<String, String>> registrations =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private HttpServer server;

    public TeaserServer(int port, String user, String password, Path dataFile) {
        this.port = port;
        this.user = user;
        this.password = password;
        this.dataFile = dataFile;
    }

    /** Usage: TeaserServer [port [data file [user password]]] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/teasers.json");
        String user = args.length > 3 ? args[2] : DEFAULT_USER;
        String password = args.length > 3 ? args[3] : DEFAULT_PASSWORD;
        new TeaserServer(port, user, password, data).start();
        System.out.println("Teaser stand-in on http://127.0.0.1:" + port + TEASER_PATH + ", data " + data.toAbsolutePath());
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(TEASER_PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handleTeaser(exchange);
            }
        });
        server.createContext(IMAGE_PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "image/png", image());
            }
        });
        server.createContext(REGISTER_PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handleRegister(exchange);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Replaces the data file that the next teaser query reads. */
    public void setDataFile(Path dataFile) {
        this.dataFile = dataFile;
    }

    /** Where each sign-up is appended as one line (default target/stub-registrations.txt). */
    public void setRegistrationsFile(Path registrationsFile) {
        this.registrationsFile = registrationsFile;
    }

    /** The sign-ups received since start, in order, each as its form fields. */
    public List<Map<String, String>> getRegistrations() {
        synchronized (registrations) {
            return new ArrayList<Map<String, String>>(registrations);
        }
    }

    private void handleTeaser(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) {
            return;
        }
        String lang = parseForm(exchange.getRequestURI().getRawQuery()).get("lang");
        Map<String, String> teasers = JsonObjects.split(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        String teaser = teasers.get(lang);
        if (teaser == null) {
            teaser = teasers.get(FALLBACK_LANG);
        }
        if (teaser == null) {
            teaser = "{}";
        }
        teaser = teaser.replace("${server}", "http://127.0.0.1:" + port);
        send(exchange, 200, "application/json; charset=utf-8", teaser.getBytes(StandardCharsets.UTF_8));
    }

    private void handleRegister(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) {
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        registrations.add(form);
        Files.createDirectories(registrationsFile.toAbsolutePath().getParent());
        Files.write(registrationsFile, (form + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);

        boolean filled = !isEmpty(form.get("name")) && !isEmpty(form.get("email"));
        String status = filled ? "{\"status\":\"success\"}" : "{\"status\":\"error\"}";
        send(exchange, 200, "application/json", status.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers 401 with a Basic challenge unless the request carries the configured user and password. */
    private boolean authorized(HttpExchange exchange) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8));
        if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return true;
        }
        exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"teaser\"");
        send(exchange, 401, "text/plain", new byte[0]);
        return false;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Map<String, String> parseForm(String encoded) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static byte[] image() throws IOException {
        BufferedImage image = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, new Color(0x80, 0x80, 0x80).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    /** Splits the data file's top-level JSON object into its keys and raw values. */
    static final class JsonObjects {

        static Map<String, String> split(String json) {
            Map<String, String> values = new LinkedHashMap<String, String>();
            int i = skip(json, json.indexOf('{') + 1);
            while (i < json.length() && json.charAt(i) == '"') {
                int keyEnd = endOfString(json, i);
                String key = json.substring(i + 1, keyEnd - 1);
                int start = skip(json, json.indexOf(':', keyEnd) + 1);
                int end = endOfValue(json, start);
                values.put(key, json.substring(start, end).trim());
                i = skip(json, end);
                if (i < json.length() && json.charAt(i) == ',') {
                    i = skip(json, i + 1);
                }
            }
            return values;
        }

        private static int skip(String json, int i) {
            while (i < json.length() && Character.isWhitespace(json.charAt(i))) {
                i++;
            }
            return i;
        }

        /** Index after the closing quote of the string starting at i. */
        private static int endOfString(String json, int i) {
            for (int j = i + 1; j < json.length(); j++) {
                char c = json.charAt(j);
                if (c == '\\') {
                    j++;
                } else if (c == '"') {
                    return j + 1;
                }
            }
            return json.length();
        }

        /** Index after the value starting at i (nested objects and arrays included). */
        private static int endOfValue(String json, int i) {
            int depth = 0;
            int j = i;
            while (j < json.length()) {
                char c = json.charAt(j);
                if (c == '"') {
                    j = endOfString(json, j);
                    if (depth == 0) {
                        return j;
                    }
                    continue;
                }
                if (c == '{' || c == '[') {
                    depth++;
                } else if (c == '}' || c == ']') {
                    if (depth == 0) {
                        return j;
                    }
                    depth--;
                    if (depth == 0) {
                        return j + 1;
                    }
                } else if (c == ',' && depth == 0) {
                    return j;
                }
                j++;
            }
            return j;
        }
    }
}
