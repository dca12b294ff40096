// Stand-in for the vendor's HTTP API (the endpoints of app/auth/ApiService.java), which cannot be
// reached from here: a small server on 127.0.0.1 that the app's base URL can point at. It keeps
// everything in memory: accounts it registers (sign-in is a plain stand-in, no identity provider:
// verification codes are printed on stdout and kept for lastCode), tokens it issues, feedback and
// metrics it is sent, a firmware table with downloadable images, an app version record, flash
// timings per phone model and the watermark list. Replies use the app's BaseResp shape
// {code, msg, data}; code 0 is success.
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ApiServer {
    static final int OK = 0, VERIFY_FAILED = 1000, TOKEN_INVALID = 1001, ACCOUNT_EXISTS = 1002,
            NO_ACCOUNT = 1003, WRONG_PASSWORD = 1004, BAD_REQUEST = 1005, NOT_FOUND = 1006;
    static final int TOKEN_SECONDS = 7200, CODE_SECONDS = 300, RESEND_SECONDS = 60;

    static class Account {
        String key, email, mobile, password, userId, deletionStatus = "none";
    }

    // Latest firmware per device type: version (as the device reports it), title, notes, and the
    // oldest version served without a forced update. Images are made on first download: the
    // Realtek (RC1) and Freqchip (RC2) remotes take a plain image, the others a WS image.
    static final String[][] FIRMWARE = {
            {"assistant", "1.2", "Assistant grip 1.2", "Faster remote shutter response.", "1.1"},
            {"assistant_lib", "2.3", "Assistant grip 2 2.3", "Fixes zoom key repeat.", "0"},
            {"dive_shell", "1.5", "Dive shell 1.5", "Lower standby drain.", "0"},
            {"melravel_surgegrip", "3.1", "SurgeGrip 3.1", "Adds dial modes.", "0"},
            {"melravel_auralight", "1.4", "AuraLight 1.4", "Smoother brightness steps.", "0"},
            {"melravel_rc1", "1.4.0", "Remote 1.4.0", "Longer range.", "0"},
            {"melravel_rc2", "2.4", "Remote 2 2.4", "Faster pairing.", "0"},
    };
    // The app build this server offers, and the oldest build it still serves without a forced update.
    static final String APP_LATEST = "2.5.0", APP_MINIMUM = "2.0.0";

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();        // account key -> code|scene|expiry
    final Map<String, String> proofs = new HashMap<>();       // proof -> account key|scene
    final Map<String, String> accessTokens = new HashMap<>(); // access token -> account key|expiry
    final Map<String, String> refreshTokens = new HashMap<>();// refresh token -> access token
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> metrics = new ArrayList<>();
    final Map<String, byte[]> firmwareImages = new HashMap<>();
    HttpServer server;
    String baseUrl;

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer();
        System.out.println(server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one) and returns the base URL. */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public synchronized void stop() {
        server.stop(0);
    }

    /** The last verification code sent to an account (email, or country code + mobile). */
    public synchronized String lastCode(String account) {
        String c = codes.get(account);
        return c == null ? null : c.split("\\|")[0];
    }

    public synchronized int feedbackCount() { return feedback.size(); }

    /** The last feedback sent (contact, content, issue_name, issue_type), or null. */
    public synchronized JsonObject lastFeedback() { return feedback.isEmpty() ? null : feedback.get(feedback.size() - 1); }

    public synchronized int metricsCount() { return metrics.size(); }

    /** The events received on api/v1/event/metrics so far, in order. */
    public synchronized List<JsonObject> metrics() { return new ArrayList<>(metrics); }

    void handle(HttpExchange ex) throws IOException {
        // Repeated slashes count as one, as on the usual web servers ("<base>/" + "/api/..."); read
        // from the raw target, where a leading "//" would otherwise parse as a host.
        String path = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/{2,}", "/");
        byte[] out;
        String type = "application/json";
        int status = 200;
        synchronized (this) {
            try {
                if (path.startsWith("/firmware/") || path.startsWith("/files/")) {
                    out = path.startsWith("/files/") ? image(path.substring(7)) : firmwareImages.get(path.substring(10));
                    type = path.startsWith("/files/") ? "image/png" : "application/octet-stream";
                    if (out == null) {
                        status = 404;
                        out = new byte[0];
                    }
                } else {
                    JsonObject body = "POST".equals(ex.getRequestMethod()) ? readBody(ex) : new JsonObject();
                    out = gson.toJson(route(path, body, ex)).getBytes(StandardCharsets.UTF_8);
                }
            } catch (RuntimeException e) {
                out = gson.toJson(resp(BAD_REQUEST, "bad request: " + e.getMessage(), null)).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    JsonObject route(String path, JsonObject b, HttpExchange ex) {
        switch (path) {
            case "/api/v1/account/register": return register(b);
            case "/api/v1/account/login": return login(b);
            case "/api/v1/account/verification/send": return sendCode(accountKey(b), b);
            case "/api/v1/account/verification/send/auth": {
                Account a = signedIn(ex);
                return a == null ? tokenInvalid() : sendCode(a.key, b);
            }
            case "/api/v1/account/verification/verify": return verify(b, ex);
            case "/api/v1/account/password/reset": return resetPassword(b);
            case "/api/v1/account/token/refresh": return refresh(b);
            case "/api/v1/account/logout": {
                String token = bearer(ex);
                refreshTokens.values().remove(token);
                return accessTokens.remove(token) == null ? tokenInvalid() : resp(OK, "ok", null);
            }
            case "/api/v1/account/me": {
                Account a = signedIn(ex);
                return a == null ? tokenInvalid() : resp(OK, "ok", profile(a));
            }
            case "/api/v1/account/deletion/request": return deletion(b, ex);
            case "/api/v1/app/device/flashlight/config": return flashConfig(ex.getRequestHeaders().getFirst("X-Device-Model"));
            case "/api/v1/app/watermark/config": return resp(OK, "ok", watermarkList());
            case "/api/v1/app/commonmaterial/list": return materials(str(b, "type"));
            case "/api/v1/event/metrics": {
                JsonArray logs = b.getAsJsonArray("logs");
                for (JsonElement e : logs) metrics.add(e.getAsJsonObject());
                JsonObject d = new JsonObject();
                d.addProperty("received", logs.size());
                d.addProperty("total", metrics.size());
                return resp(OK, "ok", d);
            }
            case "/api/v1/userrpc/feedback": {
                if (str(b, "content") == null || str(b, "content").isBlank()) return resp(BAD_REQUEST, "content is empty", null);
                feedback.add(b);
                JsonObject d = new JsonObject();
                d.addProperty("id", feedback.size());
                return resp(OK, "ok", d);
            }
            case "/api/v1/app/device/check": return deviceCheck(str(b, "device_type"), str(b, "version"));
            case "/api/v1/app/platform/check": return platformCheck(ex.getRequestHeaders().getFirst("X-App-Version"));
            default: return resp(NOT_FOUND, "no such endpoint: " + path, null);
        }
    }

    // --- accounts ---

    JsonObject register(JsonObject b) {
        String key = accountKey(b);
        if (accounts.containsKey(key)) return resp(ACCOUNT_EXISTS, "account already registered", null);
        if (!takeCode(key, str(b, "verify_code"))) return resp(VERIFY_FAILED, "verification failed", null);
        if (str(b, "password") == null || str(b, "password").isEmpty()) return resp(BAD_REQUEST, "password is empty", null);
        return resp(OK, "ok", issueTokens(newAccount(key, b, str(b, "password")), true));
    }

    Account newAccount(String key, JsonObject b, String password) {
        Account a = new Account();
        a.key = key;
        a.email = str(b, "email");
        a.mobile = str(b, "mobile");
        a.password = password;
        a.userId = "u" + (100000 + accounts.size() + 1);
        accounts.put(key, a);
        return a;
    }

    JsonObject login(JsonObject b) {
        String key = accountKey(b);
        Account a = accounts.get(key);
        String password = str(b, "password");
        if (password != null && !password.isEmpty()) {
            if (a == null) return resp(NO_ACCOUNT, "account not registered", null);
            if (!password.equals(a.password)) return resp(WRONG_PASSWORD, "wrong password", null);
        } else if (!takeCode(key, str(b, "verify_code"))) {
            return resp(VERIFY_FAILED, "verification failed", null);
        } else if (a == null) {
            // A code login of an unknown number signs the user up (is_new_user in the tokens).
            a = newAccount(key, b, null);
            return resp(OK, "ok", issueTokens(a, true));
        }
        return resp(OK, "ok", issueTokens(a, false));
    }

    JsonObject sendCode(String key, JsonObject b) {
        // Four digits: the app's code field has four boxes.
        String code = String.format("%04d", random.nextInt(10_000));
        String scene = str(b, "scene");
        codes.put(key, code + "|" + scene + "|" + (now() + CODE_SECONDS));
        System.out.println("verification code for " + key + " (" + scene + "): " + code);
        JsonObject d = new JsonObject();
        d.addProperty("credential_type", key.contains("@") ? "email" : "mobile");
        d.addProperty("expires_in", CODE_SECONDS);
        d.addProperty("resend_after", RESEND_SECONDS);
        d.addProperty("scene", scene);
        return resp(OK, "ok", d);
    }

    JsonObject verify(JsonObject b, HttpExchange ex) {
        Account signedIn = signedIn(ex);
        // A signed-in user verifies a code sent to the own account (the app sends the number
        // without its country code there).
        String key = signedIn != null ? signedIn.key : accountKey(b);
        String scene = str(b, "scene");
        if (!takeCode(key, str(b, "verify_code"))) return resp(VERIFY_FAILED, "verification failed", null);
        String proof = UUID.randomUUID().toString();
        proofs.put(proof, key + "|" + scene);
        JsonObject d = new JsonObject();
        d.addProperty("expires_in", CODE_SECONDS);
        d.addProperty("scene", scene);
        d.addProperty("verification_proof", proof);
        d.addProperty("verified", true);
        return resp(OK, "ok", d);
    }

    JsonObject resetPassword(JsonObject b) {
        Account a = accounts.get(accountKey(b));
        if (a == null) return resp(NO_ACCOUNT, "account not registered", null);
        if (!takeCode(a.key, str(b, "verify_code"))) return resp(VERIFY_FAILED, "verification failed", null);
        if (str(b, "new_password") == null || str(b, "new_password").isEmpty()) return resp(BAD_REQUEST, "new password is empty", null);
        a.password = str(b, "new_password");
        revokeSessions(a);
        JsonObject d = new JsonObject();
        d.addProperty("reset_success", true);
        return resp(OK, "ok", d);
    }

    JsonObject refresh(JsonObject b) {
        String old = refreshTokens.remove(str(b, "refresh_token"));
        String held = old == null ? null : accessTokens.remove(old);
        if (held == null) return tokenInvalid();
        return resp(OK, "ok", issueTokens(accounts.get(held.split("\\|")[0]), false));
    }

    JsonObject deletion(JsonObject b, HttpExchange ex) {
        Account a = signedIn(ex);
        if (a == null) return tokenInvalid();
        String proof = proofs.remove(str(b, "verification_proof"));
        if (proof == null || !proof.startsWith(a.key + "|")) return resp(VERIFY_FAILED, "verification failed", null);
        a.deletionStatus = "pending";
        revokeSessions(a);
        JsonObject d = new JsonObject();
        d.addProperty("deletion_status", a.deletionStatus);
        d.addProperty("session_revoked", true);
        return resp(OK, "ok", d);
    }

    JsonObject profile(Account a) {
        JsonObject d = new JsonObject();
        d.addProperty("user_id", a.userId);
        d.addProperty("status", "active");
        d.addProperty("deletion_status", a.deletionStatus);
        d.addProperty("home_region", "local");
        d.addProperty("primary_email_masked", mask(a.email));
        d.addProperty("primary_mobile_masked", mask(a.mobile));
        return d;
    }

    JsonObject issueTokens(Account a, boolean newUser) {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, a.key + "|" + (now() + TOKEN_SECONDS));
        refreshTokens.put(refresh, access);
        JsonObject d = new JsonObject();
        d.addProperty("access_token", access);
        d.addProperty("api_base_url", baseUrl);
        d.addProperty("expires_in", TOKEN_SECONDS);
        d.addProperty("home_region", "local");
        d.addProperty("is_new_user", newUser);
        d.addProperty("refresh_token", refresh);
        d.addProperty("user_id", a.userId);
        return d;
    }

    void revokeSessions(Account a) {
        accessTokens.values().removeIf(v -> v.startsWith(a.key + "|"));
        refreshTokens.values().removeIf(t -> !accessTokens.containsKey(t));
    }

    Account signedIn(HttpExchange ex) {
        String held = accessTokens.get(bearer(ex));
        if (held == null || Long.parseLong(held.split("\\|")[1]) < now()) return null;
        return accounts.get(held.split("\\|")[0]);
    }

    // True once when the code matches the unexpired one last sent to the account.
    boolean takeCode(String key, String code) {
        String held = codes.get(key);
        if (held == null || code == null) return false;
        String[] p = held.split("\\|");
        if (!p[0].equals(code) || Long.parseLong(p[2]) < now()) return false;
        codes.remove(key);
        return true;
    }

    static String accountKey(JsonObject b) {
        String email = str(b, "email"), mobile = str(b, "mobile");
        if (mobile != null && !mobile.isEmpty()) return (str(b, "country_code") == null ? "" : str(b, "country_code")) + mobile;
        if (email != null && !email.isEmpty()) return email.toLowerCase();
        throw new IllegalArgumentException("no email or mobile");
    }

    // An absent email or number is left out (null), not masked.
    static String mask(String s) {
        if (s == null || s.isEmpty()) return null;
        int at = s.indexOf('@');
        int keep = at > 0 ? Math.min(2, at) : Math.max(0, s.length() - 4);
        return s.substring(0, keep) + "****" + (at > 0 ? s.substring(at) : s.substring(Math.min(s.length(), keep + 4)));
    }

    // --- firmware, app version, configs ---

    JsonObject deviceCheck(String deviceType, String version) {
        for (String[] f : FIRMWARE) {
            if (!f[0].equals(deviceType)) continue;
            boolean newer = compareVersions(version, f[1]) < 0;
            String file = f[0] + "-" + f[1] + ".bin";
            if (newer) firmwareImages.computeIfAbsent(file, n -> firmwareImage(f[0], f[1]));
            boolean force = newer && compareVersions(version, f[4]) < 0;
            return resp(OK, "ok", versionRecord(f[1], newer ? baseUrl + "firmware/" + file : "", force, newer, f[2], f[3]));
        }
        return resp(NOT_FOUND, "unknown device type: " + deviceType, null);
    }

    JsonObject platformCheck(String appVersion) {
        boolean suggest = compareVersions(appVersion, APP_LATEST) < 0;
        boolean force = compareVersions(appVersion, APP_MINIMUM) < 0;
        return resp(OK, "ok", versionRecord(APP_LATEST, suggest ? "market://details?id=com.melravel.reefcolor" : "",
                force, suggest, APP_LATEST, "Camera and device fixes."));
    }

    JsonObject versionRecord(String version, String url, boolean force, boolean suggest, String title, String describe) {
        JsonObject d = new JsonObject();
        d.addProperty("is_force", force);
        d.addProperty("is_suggest", suggest);
        d.addProperty("notice_url", suggest ? baseUrl + "files/notice.png" : "");
        d.addProperty("version", version);
        d.addProperty("url", url);
        d.addProperty("title", title);
        d.addProperty("describe", describe);
        return d;
    }

    // Dotted versions compared part by part as numbers, a leading "v" ignored; null sorts first.
    static int compareVersions(String a, String b) {
        if (a == null || a.isBlank()) return -1;
        String[] x = a.replaceFirst("^[vV]", "").split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    // A firmware image: a header naming type and version, then a body seeded from both. A WS
    // image has its update commands and trailer after that (wsImage).
    public static byte[] firmwareImage(String type, String version) {
        byte[] header = ("RCFW " + type + " " + version + "\n").getBytes(StandardCharsets.US_ASCII);
        byte[] image = new byte[4096];
        System.arraycopy(header, 0, image, 0, header.length);
        java.util.Random r = new java.util.Random((type + version).hashCode());
        for (int i = header.length; i < image.length; i++) image[i] = (byte) r.nextInt(256);
        return type.startsWith("melravel_rc") ? image : wsImage(image, version);
    }

    // The WS image: the body, a table of 32-byte entries (name up to 11 bytes, size, the command
    // bytes the app writes to the device), then keyB, keyA, mode, the image's version code, the
    // table length, the magic 0x89DD, the CRC of all before it and a checksum of all before that.
    // Commands are a little-endian code and arguments; frimUpdInf tells the body's size, version
    // and CRC, against which the device checks what it received.
    static byte[] wsImage(byte[] body, String version) {
        int code = versionCode(version), crc = crc16(body, body.length, 0);
        int size = body.length;
        byte[][] commands = {
                {0x11, (byte) 0xD0, 0, 0}, {0x13, (byte) 0xD0, 0, 0}, {0x17, (byte) 0xD0, 0, 0},
                {0x19, (byte) 0xD0, 1, 0}, {0x19, (byte) 0xD0, 0, 0}, {0x1B, (byte) 0xD0, 0, 0},
                {0x1D, (byte) 0xD0, (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24),
                        (byte) code, (byte) (code >> 8), (byte) crc, (byte) (crc >> 8)},
                {0x1F, (byte) 0xD0, 0x5A, (byte) 0xA5}};
        String[] names = {"getAppVer", "getStckVer", "getMode", "rbUpdate", "rbNormal", "frimUpdReq", "frimUpdInf", "frimEncSet"};
        int info = names.length * 32 + 16;
        byte[] image = java.util.Arrays.copyOf(body, body.length + info);
        for (int i = 0; i < names.length; i++) {
            int at = body.length + i * 32;
            byte[] name = names[i].getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(name, 0, image, at, name.length);
            image[at + 11] = (byte) commands[i].length;
            System.arraycopy(commands[i], 0, image, at + 12, commands[i].length);
        }
        int end = image.length;
        int[] trailer = {0xA55A, 0x5AA5, 0, code, info, 0x89DD};
        for (int i = 0; i < trailer.length; i++) putU16(image, end - 16 + 2 * i, trailer[i]);
        putU16(image, end - 4, crc16(image, end - 4, 0));
        int checksum = 0;
        for (int i = end - 3; i >= 0; i--) checksum = crc16(new byte[]{image[i]}, 1, checksum);
        putU16(image, end - 2, checksum);
        return image;
    }

    // "3.1" as the device reports it: the major part as three decimal digits and the minor one,
    // a nibble each (0x0031).
    static int versionCode(String version) {
        String[] parts = version.split("\\.");
        String major = String.format("%03d", Integer.parseInt(parts[0]));
        int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        return ((major.charAt(0) - '0') << 12) | ((major.charAt(1) - '0') << 8) | ((major.charAt(2) - '0') << 4) | minor;
    }

    // CRC-16/XMODEM (polynomial 0x1021) of the first n bytes, continuing from crc.
    static int crc16(byte[] data, int n, int crc) {
        for (int i = 0; i < n; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }

    static void putU16(byte[] data, int at, int value) {
        data[at] = (byte) value;
        data[at + 1] = (byte) (value >> 8);
    }

    // Flash timings per phone model (X-Device-Model); other models get the default entry.
    JsonObject flashConfig(String model) {
        boolean slow = model != null && model.toLowerCase().matches(".*(pixel|sm-).*");
        JsonObject d = new JsonObject();
        d.addProperty("name", slow ? model : "default");
        d.addProperty("flash_duration_ms", slow ? 300 : 200);
        d.addProperty("preflash_duration_ms", slow ? 150 : 100);
        d.addProperty("preflash_interval_ms", slow ? 400 : 300);
        d.addProperty("capture_delay_ms", slow ? 250 : 150);
        return resp(OK, "ok", d);
    }

    JsonObject watermarkList() {
        JsonObject main = new JsonObject();
        main.addProperty("categoryTitle", "Watermark");
        main.addProperty("textColor", "#99FFFFFF");
        main.addProperty("selectedTextColor", "#FFFFFFFF");
        JsonArray tabs = new JsonArray();
        for (String cat : new String[] {"classic", "frame"}) {
            JsonObject tab = new JsonObject();
            tab.addProperty("categoryTitle", cat);
            tab.addProperty("textColor", "#99FFFFFF");
            tab.addProperty("selectedTextColor", "#FFFFFFFF");
            JsonArray list = new JsonArray();
            for (int i = 1; i <= 2; i++) {
                JsonObject frame = new JsonObject();
                frame.addProperty("sampleImageUrl", baseUrl + "files/" + cat + i + "-sample.png");
                frame.addProperty("thumbnailUrl", baseUrl + "files/" + cat + i + "-thumb.png");
                JsonObject param = new JsonObject();
                param.addProperty("borderStyle", cat.equals("frame") ? i : 0);
                param.addProperty("bgColor", cat.equals("frame") ? "#FFFFFFFF" : "#00000000");
                param.addProperty("designImageWidth", 1080f);
                if (cat.equals("frame")) {
                    // The photo sits inside the frame: a band below it (and a border round it for
                    // the second style) shows the frame colour and the text.
                    JsonObject inset = new JsonObject();
                    for (String side : new String[] {"left", "top", "right"}) inset.addProperty(side, i == 2 ? 24f : 0f);
                    inset.addProperty("bottom", 120f);
                    param.add("imagePosition", inset);
                }
                JsonObject text = new JsonObject();
                text.addProperty("text", "REEFCOLOR");
                text.addProperty("textColor", cat.equals("frame") ? "#FF000000" : "#FFFFFFFF");
                text.addProperty("fontSize", 36f);
                JsonObject pos = new JsonObject();
                pos.addProperty("left", 40f);
                pos.addProperty("bottom", 40f);
                text.add("position", pos);
                param.add("melravelText", text);
                frame.add("parameter", param);
                list.add(frame);
            }
            tab.add("watermarkList", list);
            tabs.add(tab);
        }
        JsonObject d = new JsonObject();
        d.add("mainTab", main);
        d.add("subTabs", tabs);
        return d;
    }

    JsonObject materials(String type) {
        JsonArray icons = new JsonArray();
        if ("photo".equals(type) || "video".equals(type)) {
            for (int i = 1; i <= 3; i++) {
                JsonObject icon = new JsonObject();
                icon.addProperty("iconUrl", baseUrl + "files/" + type + "-icon" + i + ".png");
                icons.add(icon);
            }
        }
        JsonObject r = resp(OK, "ok", null);
        r.add("data", icons);
        return r;
    }

    // A small PNG of one colour taken from the file name, for the image URLs above.
    static byte[] image(String name) {
        if (!name.endsWith(".png")) return null;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        int argb = 0xFF000000 | (name.hashCode() & 0xFFFFFF);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    // --- plumbing ---

    JsonObject resp(int code, String msg, JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.add("data", data);
        return r;
    }

    JsonObject tokenInvalid() {
        return resp(TOKEN_INVALID, "token invalid or expired", null);
    }

    static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7) : "";
    }

    static JsonObject readBody(HttpExchange ex) throws IOException {
        JsonElement e = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
