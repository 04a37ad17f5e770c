/*
 * Stand-in for the outside servers of the real SDK: the ad server (encrypted POST /adsdk), the cloud config server
 * (POST /cloud), the tracking and report endpoints (GET /track/..., POST /report/..., any other request) and the
 * CDN that serves creatives, videos, APKs and the core jar (GET /files/<name>, with Range).
 * A local JDK HttpServer on 127.0.0.1 and an ephemeral port; it records every hit.
 * Ads come from ads.json: {"<slot key>":[ad, ...], ...}, each ad an item of the ad server's "ads" array as the SDK
 * reads it (adid, action_type, process_id, action, ad_info, tk_* tracking URL lists);
 * "${BASE}" becomes baseUrl() and "${MD5:/files/<name>}" the MD5 of that served file when an ad is served.
 * The file is read from the system property "standin.ads", else "stubs/com/ak/torch/shell/server/ads.json"
 * relative to the working directory (the project directory under Maven).
 */
package com.ak.torch.shell.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class StandInServer {

    /** One recorded request. {@code text} is the decrypted request JSON for /adsdk, else the body as UTF-8. */
    public record Hit(String method, String path, String query, byte[] body, String text) {
        /** The URL-decoded value of a query parameter, or null. */
        public String param(String name) {
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    private static final byte[] IV = "7876348472611109".getBytes(StandardCharsets.US_ASCII);
    private static final Pattern MD5_REF = Pattern.compile("\\$\\{MD5:/files/([^}]+)}");

    /** HTTP status of the ad server; not 200 answers that status with an empty body. */
    public volatile int adStatus = 200;
    /** "errno" of the ad server's answer. */
    public volatile int adErrno = 0;
    /** "switch" and "update" objects of the cloud answer (placeholders filled); a null update leaves it out. */
    public volatile String cloudSwitch = "{\"DEFAULTCORE\":true,\"offline_interval\":4}";
    public volatile String cloudUpdate = "{\"sdk_url\":\"\",\"md5\":\"\",\"ver\":0}";
    /** Answer of /click (placeholders filled): the click reply of an action-type-1 ad. */
    public volatile String clickReply = "{\"ret\":\"0\",\"data\":{\"clickid\":\"c1\",\"dstlink\":\"${BASE}/files/app.apk\"}}";
    /** Pause between 8 KiB chunks of a served file, so a test can act mid-transfer. */
    public volatile long chunkDelayMs = 0;
    /** Served files by name (under /files/); a test may add or replace some. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Ads by slot key, each a JSON array text as in ads.json; a test may add or replace some. */
    public final Map<String, String> slots = new ConcurrentHashMap<>();

    private final List<Hit> hits = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public StandInServer() {
        files.put("app.apk", randomBytes(64 * 1024, 1));
        files.put("v.mp4", randomBytes(32 * 1024, 2));
        files.put("core.jar", randomBytes(16 * 1024, 3));
        files.put("banner.png", png(320, 50, 0x3366cc));
        files.put("inter.png", png(300, 250, 0xcc6633));
        files.put("splash.png", png(108, 192, 0x33aa55));
        files.put("logo.png", png(32, 32, 0x884488));
        try {
            String path = System.getProperty("standin.ads", "stubs/com/ak/torch/shell/server/ads.json");
            members(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).forEach(slots::put);
        } catch (IOException e) {
            throw new IllegalStateException("ads.json not readable; set -Dstandin.ads", e);
        }
    }

    public StandInServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<Hit> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    public List<Hit> hitsTo(String pathPrefix) {
        return hits().stream().filter(hit -> hit.path().startsWith(pathPrefix)).collect(Collectors.toList());
    }

    /** Waits until at least {@code count} hits to the prefix were recorded (or the timeout passed); returns them. */
    public List<Hit> awaitHits(String pathPrefix, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (hits) {
            while (hitsTo(pathPrefix).size() < count && System.currentTimeMillis() < end) {
                hits.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        return hitsTo(pathPrefix);
    }

    /** Replaces "${BASE}" and "${MD5:/files/<name>}" (MD5 of an unknown file: empty). */
    public String fill(String text) {
        Matcher m = MD5_REF.matcher(text.replace("${BASE}", baseUrl()));
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            byte[] bytes = files.get(m.group(1));
            m.appendReplacement(sb, bytes == null ? "" : md5(bytes));
        }
        return m.appendTail(sb).toString();
    }

    public static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            Hit hit = new Hit(ex.getRequestMethod(), path, query, body, new String(body, StandardCharsets.UTF_8));
            byte[] key = null;
            if (path.equals("/adsdk")) {
                try {
                    key = HexFormat.of().parseHex(hit.param("k"));
                    String text = new String(aes(Cipher.DECRYPT_MODE, key, body), StandardCharsets.UTF_8).trim();
                    hit = new Hit(hit.method(), path, query, body, text);
                } catch (Exception e) {
                    key = null;
                }
            }
            synchronized (hits) {
                hits.add(hit);
                hits.notifyAll();
            }
            if (path.equals("/adsdk")) {
                if (key == null) {
                    send(ex, 400, new byte[0]);
                } else if (adStatus != 200) {
                    send(ex, adStatus, new byte[0]);
                } else {
                    send(ex, 200, aes(Cipher.ENCRYPT_MODE, key, pad(adsAnswer(hit.text()))));
                }
            } else if (path.equals("/cloud")) {
                String update = cloudUpdate;
                send(ex, 200, fill("{\"switch\":" + cloudSwitch + (update == null ? "" : ",\"update\":" + update) + "}")
                        .getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/click")) {
                send(ex, 200, fill(clickReply).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                sendFile(ex, files.get(path.substring("/files/".length())));
            } else {
                send(ex, 200, new byte[0]);
            }
        } catch (IOException ignored) {
            // the client closed the connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** {"errno":N,"ads":[...]}: the ads of each requested slot of "spaces", at most "count" of them when count > 0. */
    private String adsAnswer(String requestJson) {
        StringBuilder ads = new StringBuilder();
        String spaces = members(requestJson).get("spaces");
        for (String space : spaces == null ? new ArrayList<String>() : split(spaces)) {
            Map<String, String> slot = members(space);
            String slotKey = unquote(slot.get("key"));
            int count = slot.containsKey("count") ? Integer.parseInt(slot.get("count")) : 0;
            String list = slotKey == null ? null : slots.get(slotKey);
            List<String> slotAds = list == null ? new ArrayList<>() : split(list);
            for (int i = 0; i < slotAds.size() && (count <= 0 || i < count); i++) {
                String ad = slotAds.get(i);
                if (!members(ad).containsKey("slot")) {
                    ad = "{\"slot\":\"" + slotKey.replace("\\", "\\\\").replace("\"", "\\\"") + "\","
                            + ad.substring(ad.indexOf('{') + 1);
                }
                ads.append(ads.length() == 0 ? "" : ",").append(fill(ad));
            }
        }
        return "{\"errno\":" + adErrno + ",\"ads\":[" + ads + "]}";
    }

    private void sendFile(HttpExchange ex, byte[] bytes) throws IOException, InterruptedException {
        if (bytes == null) {
            send(ex, 404, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", ex.getRequestURI().getPath().endsWith(".png") ? "image/png"
                : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0;
        int to = bytes.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches()) {
            from = Integer.parseInt(m.group(1));
            to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        ex.sendResponseHeaders(m != null && m.matches() ? 206 : 200, to - from + 1);
        OutputStream out = ex.getResponseBody();
        for (int pos = from; pos <= to; pos += 8192) {
            out.write(bytes, pos, Math.min(8192, to - pos + 1));
            out.flush();
            if (chunkDelayMs > 0) {
                Thread.sleep(chunkDelayMs);
            }
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(data);
    }

    /** UTF-8 bytes right-padded with spaces to a multiple of 16. */
    private static byte[] pad(String text) {
        byte[] raw = text.getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[(raw.length + 15) / 16 * 16];
        Arrays.fill(padded, (byte) ' ');
        System.arraycopy(raw, 0, padded, 0, raw.length);
        return padded;
    }

    private static byte[] randomBytes(int size, long seed) {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    /** A solid-colour PNG. */
    private static byte[] png(int w, int h, int rgb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Minimal JSON reading: the raw texts of the members of the outer object or array ("key": value for objects). */
    static List<String> split(String json) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                i += c == '\\' ? 1 : 0;
                inString = c != '"';
            } else if (c == '"') {
                inString = true;
            } else if ((c == '{' || c == '[') && depth++ == 0) {
                start = i + 1;
            } else if ((c == '}' || c == ']') && --depth == 0 || c == ',' && depth == 1) {
                String part = json.substring(start, i).trim();
                if (!part.isEmpty()) {
                    parts.add(part);
                }
                start = i + 1;
                if (depth == 0) {
                    break;
                }
            }
        }
        return parts;
    }

    static Map<String, String> members(String json) {
        Map<String, String> result = new LinkedHashMap<>();
        for (String part : split(json)) {
            int q = 1;
            while (part.charAt(q) != '"') {
                q += part.charAt(q) == '\\' ? 2 : 1;
            }
            result.put(unquote(part.substring(0, q + 1)), part.substring(part.indexOf(':', q) + 1).trim());
        }
        return result;
    }

    /** A JSON string's text (keys and slot keys only, so unicode escapes are not read); a non-string stays as it is. */
    static String unquote(String raw) {
        return raw == null || !raw.startsWith("\"") ? raw : raw.substring(1, raw.length() - 1)
                .replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\");
    }
}
