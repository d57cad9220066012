// Stand-in for the coupon API server the app talks to (http://localhost:18089). It runs on the
// JDK's HttpServer, keeps its state in memory, seeds it from stubs/server/data.json at each start
// and speaks the shared protocol: POST bodies encrypted with the common or the user's key, flat
// JSON answers with `code` 1 for success, images served by GET /images/<name>.png.
package couponserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts an HttpServer on localhost, seeds in-memory promotions, notices and users from the data
 * file, and turns each day offset there into epoch seconds counted from the moment of seeding.
 * Every request to a non-image path goes through dispatch while holding the server's lock.
 * dispatch picks the decryption key by path: none for /app/common/encrypt, the common key made
 * afresh at each start for the sign-in paths, or the key of the session named by the accessToken
 * header. The decrypted JSON then goes to that path's case. Only /user/run creates a session and
 * its key, so it must come before any user path. Every failure is answered as JSON with a code and
 * a message under HTTP status 200, and images are served without taking the lock.
 */
public class CouponServer {

    private static final String DATA = "stubs/server/data.json";
    private static final String IMAGES = "stubs/server/images";
    private static final long DAY = 86400L;
    private static final String PIN_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final String[] AGREEMENTS = {"pushAgree", "nightPushAgree", "locationAgree"};
    /** Paths whose bodies are encrypted with the common key; /app/common/encrypt is plain. */
    private static final Set<String> COMMON = new HashSet<>(Arrays.asList("/user/exist", "/user/run", "/user/clause"));
    /** Paths whose bodies are encrypted with the signed-in user's key. */
    private static final Set<String> ENC = new HashSet<>(Arrays.asList("/app/init", "/user/pushtoken", "/user/adid",
            "/user/updateagreement", "/user/signout", "/user/withdraw", "/promotion/list", "/promotion/detail",
            "/promotion/download", "/inven/coupon/list", "/inven/coupon/detail", "/inven/coupon/remove",
            "/cms/noticeList", "/cms/noticeDetail", "/cs/list", "/cs/detail", "/cs/regist"));

    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService pool;
    private String imageBase;
    private String commonKey;
    private JSONObject app;
    private JSONObject clauses;
    /** Ordered by promotionNo, the list's order. */
    private final List<JSONObject> promotions = new ArrayList<>();
    /** Newest first. */
    private final List<JSONObject> notices = new ArrayList<>();
    /** By channelID. */
    private final Map<String, User> users = new LinkedHashMap<>();
    /** By access token. */
    private final Map<String, User> sessions = new HashMap<>();
    private int nextInvenNo = 1;
    private int nextCsNo = 1;

    private static class User {
        JSONObject info;
        /** Newest first. */
        final List<JSONObject> coupons = new ArrayList<>();
        /** Newest first. */
        final List<JSONObject> inquiries = new ArrayList<>();
        /** Coupons ever issued to this user, by promotionNo (removal does not give one back). */
        final Map<Integer, Integer> issued = new HashMap<>();
        String token;
        String key;
    }

    /** Answers a code other than 1. */
    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("CouponServer listening on http://localhost:" + port);
    }

    /** Seeds a fresh state from the data file, binds localhost:port and starts serving. */
    public static CouponServer start(int port) {
        CouponServer server = new CouponServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            server.imageBase = "http://localhost:" + server.http.getAddress().getPort() + "/images/";
            server.seed();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad " + DATA, e);
        }
        server.http.createContext("/", server::handle);
        server.http.createContext("/images/", CouponServer::serveImage);
        server.pool = Executors.newFixedThreadPool(4);
        server.http.setExecutor(server.pool);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void seed() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        app = data.getJSONObject("app");
        clauses = data.getJSONObject("clauses");
        for (JSONObject p : list(data, "promotions")) {
            promotions.add(p.put("startDt", days(p.getInt("startDays"))).put("endDt", days(p.getInt("endDays"))));
        }
        promotions.sort(by("promotionNo", true));
        for (JSONObject n : list(data, "notices")) {
            notices.add(n.put("startDt", days(n.getInt("startDays"))));
        }
        notices.sort(by("noticeNo", false));
        for (JSONObject info : list(data, "users")) {
            User u = new User();
            for (JSONObject c : list(info, "coupons")) {
                u.coupons.add(c.put("startDt", days(c.getInt("startDays"))).put("endDt", days(c.getInt("endDays"))));
                u.issued.put(c.getInt("promotionNo"), issued(u, c.getInt("promotionNo")) + 1);
                nextInvenNo = Math.max(nextInvenNo, c.getInt("invenNo") + 1);
            }
            for (JSONObject c : list(info, "inquiries")) {
                u.inquiries.add(c.put("regDate", days(c.getInt("regDays"))));
                if (c.has("reply")) {
                    c.put("replyDate", days(c.getInt("replyDays")));
                }
                nextCsNo = Math.max(nextCsNo, c.getInt("csNo") + 1);
            }
            u.coupons.sort(by("invenNo", false));
            u.inquiries.sort(by("csNo", false));
            info.remove("coupons");
            info.remove("inquiries");
            u.info = info.put("channelType", "CHT100");
            users.put(info.getString("channelID"), u);
        }
        commonKey = newKey();
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                answer = dispatch(ex.getRequestURI().getPath(), ex.getRequestHeaders().getFirst("accessToken"), body).toString();
            }
        } catch (ApiError e) {
            answer = error(e.code, e.getMessage());
        } catch (Exception e) {
            answer = error(9000, "잘못된 요청입니다.");
        }
        send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void serveImage(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/images/".length());
        Path file = Paths.get(IMAGES, name);
        if (name.matches("[A-Za-z0-9_]+\\.png") && Files.isRegularFile(file)) {
            send(ex, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String error(int code, String message) {
        return "{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + "}";
    }

    private JSONObject dispatch(String path, String token, String body) throws Exception {
        User u = null;
        String key = null;
        if (COMMON.contains(path)) {
            key = commonKey;
        } else if (ENC.contains(path)) {
            u = token == null ? null : sessions.get(token);
            if (u == null) {
                throw new ApiError(1002, "로그인이 필요합니다.");
            }
            key = u.key;
        } else if (!path.equals("/app/common/encrypt")) {
            throw new ApiError(9002, "알 수 없는 요청입니다.");
        }
        JSONObject q = new JSONObject(key == null ? body : decrypt(body, key));
        JSONObject r = new JSONObject().put("code", 1).put("message", "OK");
        switch (path) {
            case "/app/common/encrypt":
                return r.put("encryptKey", commonKey);
            case "/user/exist": {
                User known = users.get(q.getString("channelID"));
                if (known == null || !known.info.getString("channelType").equals(q.getString("channelType"))) {
                    throw new ApiError(2008, "가입되지 않은 사용자입니다.");
                }
                return r;
            }
            case "/user/run":
                return run(q, r);
            case "/user/clause": {
                String content = clauses.optString(String.valueOf(q.getInt("clauseType")), null);
                if (content == null) {
                    throw new ApiError(9001, "약관을 찾을 수 없습니다.");
                }
                return r.put("clauseContent", content);
            }
            case "/app/init":
                r.put("bannerId", app.getInt("bannerId")).put("banner", image(app, "banner"))
                        .put("bannerActionURL", app.getString("bannerActionURL"))
                        .put("bannerFrom", days(app.getInt("bannerFromDays"))).put("bannerTo", days(app.getInt("bannerToDays")))
                        .put("splashBackground", image(app, "splashBackground")).put("splashLogo", image(app, "splashLogo"))
                        .put("nexonNetcafeUrl", app.getString("nexonNetcafeUrl"));
                return copy(u.info, r, AGREEMENTS);
            case "/user/pushtoken":
                u.info.put("pushToken", q.getString("pushToken"));
                return r;
            case "/user/adid":
                u.info.put("adid", q.getString("adid"));
                return r;
            case "/user/updateagreement":
                for (String k : AGREEMENTS) {
                    u.info.put(k, q.getBoolean(k));
                }
                return copy(u.info, r, AGREEMENTS);
            case "/user/signout":
                sessions.remove(u.token);
                u.token = null;
                u.key = null;
                return r;
            case "/user/withdraw":
                sessions.remove(u.token);
                users.remove(u.info.getString("channelID"));
                return r;
            case "/promotion/list": {
                JSONArray list = new JSONArray();
                for (JSONObject p : page(promotions, "promotionNo", true, q, r)) {
                    list.put(promotionItem(p, u));
                }
                return r.put("promotionList", list);
            }
            case "/promotion/detail":
                return promotionDetail(promotion(q), u, r);
            case "/promotion/download":
                return download(promotion(q), u, r);
            case "/inven/coupon/list": {
                JSONArray list = new JSONArray();
                for (JSONObject c : page(u.coupons, "invenNo", false, q, r)) {
                    list.put(couponView(c, new JSONObject(), false));
                }
                return r.put("couponList", list);
            }
            case "/inven/coupon/detail":
                return couponView(coupon(u, q), r, true);
            case "/inven/coupon/remove":
                u.coupons.remove(coupon(u, q));
                return r;
            case "/cms/noticeList": {
                JSONArray list = new JSONArray();
                for (JSONObject n : page(notices, "noticeNo", false, q, r)) {
                    list.put(copy(n, new JSONObject(), "noticeNo", "title", "startDt"));
                }
                return r.put("noticeList", list);
            }
            case "/cms/noticeDetail": {
                JSONObject n = find(notices, "noticeNo", q.getInt("NoticeNo"));
                if (n == null) {
                    throw new ApiError(9001, "공지사항을 찾을 수 없습니다.");
                }
                return copy(n, r, "title", "description", "startDt").put("NoticeNo", n.getInt("noticeNo"));
            }
            case "/cs/list": {
                JSONArray list = new JSONArray();
                for (JSONObject c : page(u.inquiries, "csNo", false, q, r)) {
                    list.put(copy(c, new JSONObject(), "csNo", "title", "regDate").put("isAnswered", c.has("reply")));
                }
                return r.put("supportList", list);
            }
            case "/cs/detail": {
                JSONObject c = find(u.inquiries, "csNo", q.getInt("csNo"));
                if (c == null) {
                    throw new ApiError(9001, "문의를 찾을 수 없습니다.");
                }
                return copy(c, r, "csNo", "title", "contents", "reply", "regDate", "replyDate").put("isAnswered", c.has("reply"));
            }
            case "/cs/regist": {
                JSONObject c = new JSONObject().put("csNo", nextCsNo++).put("title", q.getString("title"))
                        .put("contents", q.getString("contents")).put("regDate", now());
                u.inquiries.add(0, c);
                return r.put("csNo", c.getInt("csNo"));
            }
            default:
                throw new ApiError(9002, "알 수 없는 요청입니다.");
        }
    }

    /**
     * Registers the user the Firebase token "fb:<channelID>:<email>" names if it is new, with the
     * agreements sent, and signs it in with a new access token and key.
     */
    private JSONObject run(JSONObject q, JSONObject r) throws Exception {
        String[] id = q.getString("fb_accessToken").split(":", 3);
        if (id.length != 3 || !id[0].equals("fb") || id[1].isEmpty()) {
            throw new ApiError(9000, "인증 정보가 올바르지 않습니다.");
        }
        User u = users.get(id[1]);
        if (u == null) {
            u = new User();
            u.info = copy(q, new JSONObject().put("channelType", "CHT100").put("channelID", id[1]), AGREEMENTS);
            users.put(id[1], u);
        }
        copy(q, u.info.put("email", id[2]), "deviceUUID", "osType", "osVer", "model");
        sessions.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.key = newKey();
        sessions.put(u.token, u);
        long now = now();
        return r.put("accessToken", u.token).put("encryptKey", u.key).put("expireTime", now + 30 * DAY).put("lastLoginDt", now);
    }

    private JSONObject promotion(JSONObject q) throws Exception {
        JSONObject p = find(promotions, "promotionNo", q.getInt("promotionNo"));
        if (p == null) {
            throw new ApiError(3006, "존재하지 않는 쿠폰입니다.");
        }
        return p;
    }

    private JSONObject promotionItem(JSONObject p, User u) throws Exception {
        JSONArray tags = new JSONArray();
        JSONArray names = p.getJSONArray("tags");
        for (int i = 0; i < names.length(); i++) {
            tags.put(new JSONObject().put("tagSN", i + 1).put("displayText", names.getString(i)));
        }
        return copy(p, new JSONObject(), "promotionNo", "title", "companyName", "optDay", "limitPerPerson", "remainCount")
                .put("normalImgURL", image(p, "image")).put("promotionStartDt", p.getLong("startDt"))
                .put("promotionEndDt", p.getLong("endDt")).put("status", status(p))
                .put("isDownload", canDownload(p, u)).put("displayNo", promotions.indexOf(p) + 1).put("tagList", tags);
    }

    private JSONObject promotionDetail(JSONObject p, User u, JSONObject r) throws Exception {
        copy(p, r, "promotionNo", "title", "description", "companyName", "optDay", "startDt", "endDt", "limitPerPerson", "remainCount");
        String stopped = stopped(p);
        return r.put("detailImgURL", image(p, "image")).put("isDownload", canDownload(p, u))
                .put("isPromotion", stopped == null).put("noticeMsg", stopped);
    }

    private JSONObject download(JSONObject p, User u, JSONObject r) throws Exception {
        String stopped = stopped(p);
        if (stopped != null) {
            throw new ApiError(now() < p.getLong("startDt") ? 3007 : 3003, stopped);
        }
        if (!canDownload(p, u)) {
            throw new ApiError(3004, "1인당 " + p.getInt("limitPerPerson") + "장까지 받을 수 있습니다.");
        }
        int no = p.getInt("promotionNo");
        p.put("remainCount", p.getInt("remainCount") - 1);
        u.issued.put(no, issued(u, no) + 1);
        long now = now();
        JSONObject c = new JSONObject().put("invenNo", nextInvenNo++).put("promotionNo", no).put("couponPinCode", pin())
                .put("startDt", now).put("endDt", now + p.getInt("optDay") * DAY);
        u.coupons.add(0, c);
        return r.put("remainCount", p.getInt("remainCount")).put("isDownload", canDownload(p, u)).put("invenNo", c.getInt("invenNo"));
    }

    /** PIS100 not yet open, PIS200 open with copies left, PIS300 ended or sold out. */
    private static String status(JSONObject p) throws JSONException {
        long now = now();
        return now < p.getLong("startDt") ? "PIS100" : now > p.getLong("endDt") || p.getInt("remainCount") <= 0 ? "PIS300" : "PIS200";
    }

    /** Why issuing has stopped, or null while it is open. */
    private static String stopped(JSONObject p) throws JSONException {
        long now = now();
        if (now < p.getLong("startDt")) {
            return "오픈 예정인 쿠폰입니다.";
        } else if (now > p.getLong("endDt")) {
            return "발급이 종료된 쿠폰입니다.";
        } else if (p.getInt("remainCount") <= 0) {
            return "쿠폰이 모두 소진되었습니다.";
        }
        return null;
    }

    /** False once the user holds the promotion's per-person limit (0: no limit). */
    private static boolean canDownload(JSONObject p, User u) throws JSONException {
        int limit = p.getInt("limitPerPerson");
        return limit <= 0 || issued(u, p.getInt("promotionNo")) < limit;
    }

    private static int issued(User u, int promotionNo) {
        Integer n = u.issued.get(promotionNo);
        return n == null ? 0 : n;
    }

    private JSONObject coupon(User u, JSONObject q) throws Exception {
        JSONObject c = find(u.coupons, "invenNo", q.getInt("invenNo"));
        if (c == null) {
            throw new ApiError(9001, "쿠폰을 찾을 수 없습니다.");
        }
        return c;
    }

    private JSONObject couponView(JSONObject c, JSONObject r, boolean detail) throws Exception {
        JSONObject p = find(promotions, "promotionNo", c.getInt("promotionNo"));
        copy(c, r, "invenNo", "startDt", "endDt").put("isExpired", now() > c.getLong("endDt"));
        copy(p, r, "title", "companyName").put(detail ? "detailImgURL" : "thumbNailImgURL", image(p, "image"));
        if (detail) {
            copy(p, r, "description").put("couponNo", p.getInt("promotionNo")).put("couponPinCode", c.getString("couponPinCode"));
        }
        return r;
    }

    /**
     * One page of a list in display order: pageIdx 0 is the first page, else the number of the
     * last item the app holds, and the page starts after it. Sets isNext and pageIdx (the last
     * number on this page) on the answer.
     */
    private static List<JSONObject> page(List<JSONObject> all, String key, boolean ascending, JSONObject q, JSONObject r)
            throws JSONException {
        int size = q.getInt("pageSize");
        int after = q.getInt("pageIdx");
        List<JSONObject> page = new ArrayList<>();
        boolean next = false;
        for (JSONObject o : all) {
            int n = o.getInt(key);
            if (after != 0 && (ascending ? n <= after : n >= after)) {
                continue;
            }
            if (page.size() == size) {
                next = true;
                break;
            }
            page.add(o);
        }
        r.put("isNext", next).put("pageIdx", page.isEmpty() ? after : page.get(page.size() - 1).getInt(key));
        return page;
    }

    private static JSONObject find(List<JSONObject> list, String key, int no) {
        for (JSONObject o : list) {
            if (o.optInt(key) == no) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String k : keys) {
            to.putOpt(k, from.opt(k));
        }
        return to;
    }

    private static List<JSONObject> list(JSONObject o, String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.getJSONObject(i));
        }
        return list;
    }

    private static Comparator<JSONObject> by(final String key, boolean ascending) {
        Comparator<JSONObject> c = Comparator.comparingInt(o -> o.optInt(key));
        return ascending ? c : c.reversed();
    }

    private String image(JSONObject o, String key) throws JSONException {
        return imageBase + o.getString(key) + ".png";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static long days(int offset) {
        return now() + offset * DAY;
    }

    private String newKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    private String pin() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            b.append(i > 0 && i % 4 == 0 ? "-" : "").append(PIN_CHARS.charAt(random.nextInt(PIN_CHARS.length())));
        }
        return b.toString();
    }

    /** Base64(IV || AES/CBC/PKCS5Padding ciphertext) with the Base64 16-byte key. */
    private static String decrypt(String body, String key) throws ApiError {
        try {
            byte[] b = Base64.getMimeDecoder().decode(body.trim());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"),
                    new IvParameterSpec(b, 0, 16));
            return new String(cipher.doFinal(b, 16, b.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiError(9000, "요청을 해독할 수 없습니다.");
        }
    }
}
