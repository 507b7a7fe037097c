// Stand-in for the radio station's API server (api.php) and its audio streams, for local runs and tests.
//
// Plain Java 17, JDK only. Run from the repository root:  java stubs/radio-api/RadioApiServer.java
// Settings (environment): RADIO_API_PORT (8765), RADIO_API_DATA (stubs/radio-api/data),
// RADIO_API_KEY (xradio-local-key), RADIO_API_SONG_SECONDS (10). Binds to 127.0.0.1 only.
// Catalogue data is read from JSON files in the data folder; accounts and favourites live in memory.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RadioApiServer {

    static final int OK = 200, WRONG_LOGIN = 209, BANNED = 407, INVALID_ACCOUNT = 409,
            BAD_KEY = 401, UNKNOWN_METHOD = 404, MISSING = 400;

    final String apiKey;
    final int songSeconds;
    final List<Map<String, Object>> radios, genres, countries, themes;
    final List<Map<String, Object>> users = new ArrayList<>();     // guarded by this
    final Map<Long, List<Long>> favourites = new HashMap<>();      // user id -> radio ids, most recent first
    final SecureRandom random = new SecureRandom();
    long nextUserId = 1;                                           // ids are never reused, guarded by this

    RadioApiServer(Path dataDir, String apiKey, int songSeconds) throws IOException {
        this.apiKey = apiKey;
        this.songSeconds = songSeconds;
        radios = load(dataDir, "radios.json");
        genres = load(dataDir, "genres.json");
        countries = load(dataDir, "countries.json");
        themes = load(dataDir, "themes.json");
        users.addAll(load(dataDir, "users.json"));
        for (Map<String, Object> u : users) nextUserId = Math.max(nextUserId, num(u.get("id")) + 1);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(env("RADIO_API_PORT", "8765"));
        String key = env("RADIO_API_KEY", "xradio-local-key");
        int songSeconds = Math.max(1, Integer.parseInt(env("RADIO_API_SONG_SECONDS", "10")));
        Path data = Path.of(env("RADIO_API_DATA", "stubs/radio-api/data"));
        RadioApiServer api = new RadioApiServer(data, key, songSeconds);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", api::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "radio-api");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.out.println("RadioApiServer listening on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();   // keep running until killed
    }

    static String env(String name, String def) {
        String v = System.getenv(name);
        return v == null || v.isBlank() ? def : v.trim();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> load(Path dir, String file) throws IOException {
        Object v = Json.parse(Files.readString(dir.resolve(file), StandardCharsets.UTF_8));
        if (!(v instanceof List)) throw new IOException(file + ": expected a JSON array");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : (List<Object>) v) out.add((Map<String, Object>) o);
        return out;
    }

    static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim());
    }

    // ---------------------------------------------------------------- HTTP dispatch

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api.php") || path.endsWith("/api.php")) {
                api(ex);
            } else if (path.startsWith("/stream/") && path.endsWith(".wav")) {
                stream(ex, path.substring("/stream/".length(), path.length() - ".wav".length()));
            } else {
                plain(ex, 404, "Not found\n");
            }
        } catch (Exception e) {
            System.err.println("RadioApiServer: " + e);
            try { plain(ex, 500, "Server error\n"); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    static void plain(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    /** An API failure carried up to the envelope: status code and message. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        ApiError(int status, String msg) { super(msg); this.status = status; }
    }

    void api(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), p);
        String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) parseMultipart(ex.getRequestBody().readAllBytes(), ct, p);

        String method = p.getOrDefault("method", "");
        int status = OK;
        String msg = "OK";
        List<?> datas;
        try {
            datas = call(method, p);
        } catch (ApiError e) {
            status = e.status;
            msg = e.getMessage();
            datas = List.of();
        }
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("status", status);
        env.put("msg", msg);
        env.put("datas", datas);
        byte[] out = Json.write(env).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
    }

    List<?> call(String method, Map<String, String> p) {
        if (method.isEmpty()) throw new ApiError(MISSING, "Missing parameter: method");
        if (!apiKey.equals(p.get("api_key"))) throw new ApiError(BAD_KEY, "Invalid api_key");
        switch (method) {
            case "getTopRadios":
                return page(filter(radios, r -> num(r.getOrDefault("featured", 0)) == 1), p);
            case "getNewRadios": {
                List<Map<String, Object>> l = new ArrayList<>(radios);
                Collections.reverse(l);
                return page(l, p);
            }
            case "getRadios":
                return page(radios, p);
            case "getRadiosByGenre": {
                long g = longParam(p, "genre_id");
                return page(filter(radios, r -> listOf(r.get("genres")).stream()
                        .anyMatch(o -> o instanceof Map && num(((Map<?, ?>) o).get("id")) == g)), p);
            }
            case "getRadiosByCountry": {
                long c = longParam(p, "country_id");
                return page(filter(radios, r -> r.get("country") instanceof Map
                        && num(((Map<?, ?>) r.get("country")).get("id")) == c), p);
            }
            case "searchRadios": {
                String q = required(p, "q").trim().toLowerCase(Locale.ROOT);
                return page(filter(radios, r -> String.valueOf(r.get("name")).toLowerCase(Locale.ROOT).contains(q)
                        || String.valueOf(r.getOrDefault("tags", "")).toLowerCase(Locale.ROOT).contains(q)), p);
            }
            case "getGenres": return page(genres, p);
            case "getCountries": return page(countries, p);
            case "getThemes": return page(themes, p);
            case "getFavorites": return getFavorites(p);
            case "signIn": return List.of(signIn(p));
            case "updateFav": return updateFav(p);
            case "deleteAccount": return deleteAccount(p);
            default: throw new ApiError(UNKNOWN_METHOD, "Unknown method: " + method);
        }
    }

    static List<?> listOf(Object o) { return o instanceof List ? (List<?>) o : List.of(); }

    static List<Map<String, Object>> filter(List<Map<String, Object>> l, java.util.function.Predicate<Map<String, Object>> f) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : l) if (f.test(m)) out.add(m);
        return out;
    }

    /** offset defaults to 0; limit missing or <= 0 means all the rest. */
    static <T> List<T> page(List<T> l, Map<String, String> p) {
        int offset = (int) Math.max(0, optLong(p, "offset", 0));
        long limit = optLong(p, "limit", 0);
        if (offset >= l.size()) return List.of();
        int end = limit <= 0 ? l.size() : (int) Math.min(l.size(), offset + limit);
        return new ArrayList<>(l.subList(offset, end));
    }

    static String required(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isBlank()) throw new ApiError(MISSING, "Missing parameter: " + name);
        return v;
    }

    static long longParam(Map<String, String> p, String name) {
        String v = required(p, name).trim();
        try { return Long.parseLong(v); } catch (NumberFormatException e) { throw new ApiError(MISSING, "Invalid parameter: " + name); }
    }

    static long optLong(Map<String, String> p, String name, long def) {
        String v = p.get(name);
        return v == null || v.isBlank() ? def : longParam(p, name);
    }

    // ---------------------------------------------------------------- accounts and favourites

    Map<String, Object> publicUser(Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", num(u.get("id")));
        m.put("name", u.getOrDefault("name", ""));
        m.put("email", u.getOrDefault("email", ""));
        m.put("avatar", u.getOrDefault("avatar", ""));
        m.put("token", u.getOrDefault("token", ""));
        return m;
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    synchronized Map<String, Object> signIn(Map<String, String> p) {
        String email = required(p, "email").trim();
        boolean google = "google".equals(p.get("sign"));   // Google has checked the account: no password
        String password = google ? "" : required(p, "password");
        Map<String, Object> user = null;
        for (Map<String, Object> u : users) if (email.equalsIgnoreCase(String.valueOf(u.get("email")))) user = u;
        if (user == null) {
            long id = nextUserId++;
            String name = p.getOrDefault("name", "").trim();
            user = new LinkedHashMap<>();
            user.put("id", id);
            user.put("name", name.isEmpty() ? email.replaceFirst("@.*", "") : name);
            user.put("email", email);
            user.put("password", password);
            user.put("avatar", p.getOrDefault("img", "").trim());
            user.put("banned", false);
            users.add(user);
        } else if (!google && !password.equals(String.valueOf(user.get("password")))) {
            throw new ApiError(WRONG_LOGIN, "Wrong e-mail or password");
        }
        // the one banned check, on every way in: account() takes any live token, so a banned account gets none
        if (Boolean.TRUE.equals(user.get("banned"))) throw new ApiError(BANNED, "Account banned");
        user.put("token", newToken());   // one live token per account: the latest sign-in
        return publicUser(user);
    }

    /** The account for user_id + token, or 409 (a banned account never gets a token). Caller holds the lock. */
    Map<String, Object> account(Map<String, String> p) {
        String id = required(p, "user_id").trim();
        String token = required(p, "token");
        for (Map<String, Object> u : users)
            if (String.valueOf(num(u.get("id"))).equals(id) && u.get("token") != null && token.equals(u.get("token")))
                return u;
        throw new ApiError(INVALID_ACCOUNT, "Invalid account");
    }

    synchronized List<?> getFavorites(Map<String, String> p) {
        long uid = num(account(p).get("id"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (long rid : favourites.getOrDefault(uid, List.of()))
            for (Map<String, Object> r : radios) if (num(r.get("id")) == rid) out.add(r);
        return page(out, p);
    }

    synchronized List<?> updateFav(Map<String, String> p) {
        long uid = num(account(p).get("id"));
        long rid = longParam(p, "radio_id");
        String value = required(p, "value").trim();
        if (radios.stream().noneMatch(r -> num(r.get("id")) == rid)) throw new ApiError(MISSING, "Unknown radio_id");
        List<Long> favs = favourites.computeIfAbsent(uid, k -> new ArrayList<>());
        if (value.equals("1")) { if (!favs.contains(rid)) favs.add(0, rid); }
        else if (value.equals("0")) favs.remove(rid);
        else throw new ApiError(MISSING, "Invalid parameter: value");
        return List.of();
    }

    synchronized List<?> deleteAccount(Map<String, String> p) {
        Map<String, Object> u = account(p);
        users.remove(u);
        favourites.remove(num(u.get("id")));
        return List.of();
    }

    // ---------------------------------------------------------------- request parameters

    static void parseQuery(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException ignored) { }   // malformed %-escape: skip the pair
        }
    }

    static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=([^;\\s]+)");
    static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");

    /** Text parts of a multipart/form-data body with CRLF lines, as OkHttp sends it (values decoded as UTF-8). */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> out) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) return;
        String boundary = "--" + bm.group(1);
        String all = new String(body, StandardCharsets.ISO_8859_1);   // byte-for-byte view
        for (String part : all.split(Pattern.quote(boundary), -1)) {
            if (part.startsWith("--")) break;                          // closing delimiter
            if (part.startsWith("\r\n")) part = part.substring(2);
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String name = null;
            for (String h : part.substring(0, sep).split("\r\n")) {
                int c = h.indexOf(':');
                if (c > 0 && h.substring(0, c).trim().equalsIgnoreCase("Content-Disposition")) {
                    Matcher nm = PART_NAME.matcher(h.substring(c + 1));
                    if (nm.find()) name = nm.group(1);
                }
            }
            if (name == null) continue;
            String value = part.substring(sep + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            out.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- audio streams

    static final int RATE = 44100, METAINT = 16000;

    void stream(HttpExchange ex, String idText) throws IOException {
        Map<String, Object> radio = null;
        for (Map<String, Object> r : radios) if (String.valueOf(num(r.get("id"))).equals(idText)) radio = r;
        if (radio == null) { plain(ex, 404, "Unknown stream\n"); return; }
        long id = num(radio.get("id"));
        boolean icy = "1".equals(Optional.ofNullable(ex.getRequestHeaders().getFirst("Icy-MetaData")).orElse("").trim());
        var h = ex.getResponseHeaders();
        h.set("Content-Type", "audio/wav");
        if (icy) h.set("icy-metaint", String.valueOf(METAINT));
        ex.sendResponseHeaders(200, 0);   // chunked, no Content-Length
        try {
            new Streamer(ex.getResponseBody(), icy, String.valueOf(radio.get("name")).replace("'", ""), id, songSeconds).run();
        } catch (IOException | InterruptedException e) {
            // the player hung up, or the server is stopping
        }
    }

    /** Writes an endless mono 16-bit WAV sine tone, optionally with ICY metadata blocks, paced in real time. */
    static final class Streamer {
        final OutputStream out;
        final boolean icy;
        final String radioName;
        final long radioId;
        final int songSeconds;
        final double freq;
        int untilMeta = METAINT;
        long samples;

        Streamer(OutputStream out, boolean icy, String radioName, long radioId, int songSeconds) {
            this.out = out; this.icy = icy; this.radioName = radioName; this.radioId = radioId; this.songSeconds = songSeconds;
            // Each station gets one fixed sine tone instead of real programme audio: 220 Hz times
            // ((id - 1) mod 8) + 1, so id 3 plays 660 Hz and id 9 wraps back to 220 Hz.
            this.freq = 220.0 * (1 + (Math.max(1, radioId) - 1) % 8);   // 220 Hz * id, kept audible for large ids
        }

        void run() throws IOException, InterruptedException {
            write(wavHeader());
            long burst = 3L * RATE, chunk = RATE / 10, start = System.nanoTime();
            byte[] buf = new byte[(int) chunk * 2];
            while (true) {
                for (int i = 0; i < chunk; i++, samples++) {
                    short v = (short) Math.round(Math.sin(2 * Math.PI * freq * samples / RATE) * 0.25 * Short.MAX_VALUE);
                    buf[2 * i] = (byte) v;
                    buf[2 * i + 1] = (byte) (v >> 8);
                }
                write(buf);
                out.flush();
                if (samples > burst) {
                    long due = start + (samples - burst) * 1_000_000_000L / RATE - System.nanoTime();
                    if (due > 0) Thread.sleep(due / 1_000_000, (int) (due % 1_000_000));
                }
            }
        }

        /**
         * Titles are invented from elapsed audio, not taken from any playlist: with 10-second
         * songs, sample 441000 starts song index 1, titled as the name plus "Artist 2 - Song 2",
         * and the artist number cycles 1 to 4.
         */
        String title() {
            long song = samples / ((long) RATE * songSeconds);
            return radioName + " Artist " + (song % 4 + 1) + " - Song " + (song + 1);
        }

        /** Audio bytes, with an ICY metadata block after every METAINT bytes when asked for. */
        void write(byte[] b) throws IOException {
            int off = 0;
            while (off < b.length) {
                int n = icy ? Math.min(untilMeta, b.length - off) : b.length - off;
                out.write(b, off, n);
                off += n;
                if (icy && (untilMeta -= n) == 0) {
                    out.write(icyBlock("StreamTitle='" + title() + "';"));
                    untilMeta = METAINT;
                }
            }
        }

        static byte[] icyBlock(String meta) {
            byte[] text = meta.getBytes(StandardCharsets.UTF_8);
            int blocks = Math.min(255, (text.length + 15) / 16);
            byte[] b = new byte[1 + blocks * 16];   // zero padded
            b[0] = (byte) blocks;
            System.arraycopy(text, 0, b, 1, Math.min(text.length, blocks * 16));
            return b;
        }

        static byte[] wavHeader() {
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            // The RIFF size holds the all-ones value because the stream never ends, where a
            // finished WAV file stores its total length minus 8.
            b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(0xFFFFFFFF).put("WAVE".getBytes(StandardCharsets.US_ASCII));
            b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
            // The data chunk size is likewise all ones instead of the real count of audio bytes.
            b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(0xFFFFFFFF);
            return b.array();
        }
    }

    // ---------------------------------------------------------------- minimal JSON

    /** Objects become LinkedHashMap, arrays ArrayList, numbers Long (the data holds integers only). */
    static final class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw j.error("trailing data");
            return v;
        }

        IllegalArgumentException error(String what) { return new IllegalArgumentException("JSON: " + what + " at " + i); }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        char peek() { ws(); if (i >= s.length()) throw error("unexpected end"); return s.charAt(i); }

        void expect(char c) { if (peek() != c) throw error("expected '" + c + "'"); i++; }

        Object value() {
            char c = peek();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (peek() == '}') { i++; return m; }
                do { String k = string(); expect(':'); m.put(k, value()); } while (next(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (peek() == ']') { i++; return l; }
                do l.add(value()); while (next(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String lit : new String[]{"true", "false", "null"})
                if (s.startsWith(lit, i)) { i += lit.length(); return lit.equals("null") ? null : Boolean.valueOf(lit); }
            int st = i;
            while (i < s.length() && "-0123456789".indexOf(s.charAt(i)) >= 0) i++;
            if (st == i) throw error("unexpected '" + c + "'");
            return Long.valueOf(s.substring(st, i));
        }

        boolean next(char c) { if (peek() == c) { i++; return true; } return false; }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);   // \" \\ \/
                }
            }
        }

        static String write(Object v) { StringBuilder sb = new StringBuilder(); write(v, sb); return sb.toString(); }

        static void write(Object v, StringBuilder sb) {
            if (v == null) sb.append("null");
            else if (v instanceof Number || v instanceof Boolean) sb.append(v);
            else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    quote(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (v instanceof Collection) {
                sb.append('[');
                boolean first = true;
                for (Object o : (Collection<?>) v) { if (!first) sb.append(','); first = false; write(o, sb); }
                sb.append(']');
            } else quote(String.valueOf(v), sb);
        }

        static void quote(String str, StringBuilder sb) {
            sb.append('"');
            for (char c : str.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c == '\r') sb.append("\\r");
                else if (c == '\t') sb.append("\\t");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
