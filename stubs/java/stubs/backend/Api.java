// Part of the backend stand-in: the endpoint table and the shared helpers the handlers use.
// A handler reads the request (Call.req), the caller (Call.user, null for open endpoints without a session)
// and writes the event's fields into Call.out; Api.call adds rtnCode/rtnMsg and answers HTTP 900 when an
// endpoint that needs a session gets no valid `tid`.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class Api {

    interface H {
        void run(Call c);
    }

    static final class Result {
        final int httpCode;
        final JsonObject body;

        Result(int httpCode, JsonObject body) {
            this.httpCode = httpCode;
            this.body = body;
        }
    }

    /** Answers rtnCode 0 with this message. */
    static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    private static final Map<String, H> HANDLERS = new HashMap<>();
    private static final Set<String> OPEN = new HashSet<>();

    /** An endpoint that needs a session. */
    static void on(String name, H h) {
        HANDLERS.put(name, h);
    }

    /** An endpoint that also answers without a session (public data, login, registration). */
    static void open(String name, H h) {
        HANDLERS.put(name, h);
        OPEN.add(name);
    }

    static {
        ApiAccount.register();
        ApiHome.register();
        ApiHealth.register();
        ApiFamily.register();
        ApiSign.register();
        ApiOrder.register();
        ApiIm.register();
        ApiDoctor.register();
    }

    static Set<String> endpoints() {
        return HANDLERS.keySet();
    }

    static Result call(Store db, String method, JsonObject req, String tid) {
        JsonObject out = new JsonObject();
        H h = HANDLERS.get(method);
        if (h == null) {
            out.addProperty("rtnCode", 0);
            out.addProperty("rtnMsg", "unknown method " + method);
            return new Result(200, out);
        }
        synchronized (db) {
            Long uid = tid == null ? null : db.sessions.get(tid);
            JsonObject user = uid == null ? null : db.get("user", uid);
            if (user == null && !OPEN.contains(method)) {
                out.addProperty("rtnCode", 0);
                out.addProperty("rtnMsg", "session expired");
                return new Result(900, out);
            }
            Call c = new Call(db, req, user, out);
            try {
                h.run(c);
                if (!out.has("rtnCode")) out.addProperty("rtnCode", 1);
                if (!out.has("rtnMsg")) out.addProperty("rtnMsg", "ok");
            } catch (Fail f) {
                out = new JsonObject();
                out.addProperty("rtnCode", 0);
                out.addProperty("rtnMsg", f.getMessage());
            }
            System.out.println("[backend] " + method + " user=" + (user == null ? "-" : num(user.get("userId")))
                    + " -> " + num(out.get("rtnCode")) + " " + str(out.get("rtnMsg")));
            return new Result(200, out);
        }
    }

    // ---- the request/answer of one call -------------------------------------------------------------

    static final class Call {
        final Store db;
        final JsonObject req;
        final JsonObject user;
        final JsonObject out;

        Call(Store db, JsonObject req, JsonObject user, JsonObject out) {
            this.db = db;
            this.req = req;
            this.user = user;
            this.out = out;
        }

        long uid() {
            return user == null ? 0 : num(user.get("userId"));
        }

        /** The first of these request fields that is present, as a number (0 if none). */
        long l(String... keys) {
            for (String k : keys) if (present(req.get(k))) return num(req.get(k));
            return 0;
        }

        double d(String... keys) {
            for (String k : keys) if (present(req.get(k))) return dbl(req.get(k));
            return 0;
        }

        String s(String... keys) {
            for (String k : keys) if (present(req.get(k))) return str(req.get(k));
            return null;
        }

        JsonArray a(String... keys) {
            for (String k : keys) {
                JsonElement e = req.get(k);
                if (e != null && e.isJsonArray()) return e.getAsJsonArray();
                if (e != null && e.isJsonPrimitive() && !str(e).isEmpty()) {
                    JsonArray arr = new JsonArray();
                    for (String part : str(e).split(",")) arr.add(part.trim());
                    return arr;
                }
            }
            return new JsonArray();
        }

        boolean has(String k) {
            return present(req.get(k));
        }

        int pageNum() {
            long n = l("pageNum", "page", "pageNo");
            return n <= 0 ? 1 : (int) Math.min(n, Integer.MAX_VALUE);
        }

        int pageSize() {
            long n = l("pageSize", "rows", "size");
            return n <= 0 ? 10 : (int) Math.min(n, Integer.MAX_VALUE);
        }

        /** The person whose health data is meant: familyId, or the caller's own. */
        long familyId() {
            long f = l("familyId", "userId", "recId");
            return f != 0 ? f : (user == null ? 0 : num(user.get("familyId")));
        }

        void put(String k, Object v) {
            out.add(k, json(v));
        }

        /** Writes one page of items as `field`, with total and end; honours pageNum/pageSize. */
        void page(String field, List<JsonObject> items) {
            page(field, items, x -> x);
        }

        void page(String field, List<JsonObject> items, Function<JsonObject, JsonElement> view) {
            long from = (long) (pageNum() - 1) * pageSize();
            long to = Math.min(items.size(), from + pageSize());
            JsonArray arr = new JsonArray();
            for (long i = from; i < to; i++) arr.add(view.apply(items.get((int) i)));
            out.add(field, arr);
            out.addProperty("total", items.size());
            out.addProperty("end", to >= items.size());
        }

        /** A copy of the request without the given fields, ready to be stored. */
        JsonObject copy(String... without) {
            JsonObject o = req.deepCopy();
            for (String k : without) o.remove(k);
            return o;
        }

        JsonObject me() {
            if (user == null) throw new Fail("请先登录");
            return user;
        }
    }

    // ---- shared helpers ------------------------------------------------------------------------------

    static boolean present(JsonElement e) {
        return e != null && !e.isJsonNull() && !(e.isJsonPrimitive() && e.getAsString().isEmpty());
    }

    static long num(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return 0;
        try {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean() ? 1 : 0;
            return new java.math.BigDecimal(p.getAsString().trim()).longValue();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static double dbl(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return 0;
        try {
            return Double.parseDouble(e.getAsString().trim());
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String k) {
        return o == null ? 0 : num(o.get(k));
    }

    static String str(JsonObject o, String k) {
        return o == null ? null : str(o.get(k));
    }

    static boolean eq(JsonObject o, String k, long v) {
        return num(o.get(k)) == v;
    }

    static JsonElement json(Object v) {
        if (v == null) return com.google.gson.JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(json(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    static List<Long> ids(JsonArray a) {
        List<Long> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (num(e) != 0) out.add(num(e));
        return out;
    }

    static <T> List<T> sorted(List<T> items, Comparator<T> order) {
        List<T> out = new ArrayList<>(items);
        out.sort(order);
        return out;
    }

    /** Newest first by a date-time text field. */
    static List<JsonObject> newest(List<JsonObject> items, String field) {
        return sorted(items, Comparator.comparing((JsonObject o) -> String.valueOf(str(o.get(field)))).reversed());
    }

    static boolean contains(JsonObject o, String key, String... fields) {
        if (key == null || key.isEmpty()) return true;
        for (String f : fields) {
            String v = str(o.get(f));
            if (v != null && v.contains(key)) return true;
        }
        return false;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static String fmt(Date d, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
    }

    static String today() {
        return now().substring(0, 10);
    }

    /** A time the app sends as a bare day, kept as a date-time (as the app reads it back). */
    static String dateTime(String d) {
        return d != null && d.length() == 10 ? d + " 00:00:00" : d;
    }

    static String md5hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The password text the app sends for a plain password (ServiceStatusUtils.computeSignature). */
    static String pwdSignature(String plain) {
        return md5hex(plain + "eHealth!");
    }

    /** Stores base64 images of a list as files; URLs stay as they are. Returns the URL list. */
    static JsonArray images(Store db, JsonArray in) {
        JsonArray out = new JsonArray();
        if (in == null) return out;
        for (JsonElement e : in) {
            String v = str(e);
            if (v == null || v.isEmpty()) continue;
            out.add(image(db, v));
        }
        return out;
    }

    static String image(Store db, String v) {
        if (v.startsWith("http://") || v.startsWith("https://")) return v;
        String b64 = v.contains("base64,") ? v.substring(v.indexOf("base64,") + 7) : v;
        try {
            return db.putFile(Base64.getMimeDecoder().decode(b64));
        } catch (IllegalArgumentException notBase64) {
            return v;
        }
    }

    /** A snapshot of a user's public data (what UserInfo carries). */
    static JsonObject pubUser(JsonObject u) {
        return u == null ? null : Store.strip(u).getAsJsonObject();
    }

    static JsonObject user(Store db, long userId) {
        return db.get("user", userId);
    }

    static String name(JsonObject u) {
        if (u == null) return "";
        String n = str(u.get("userName"));
        if (n == null || n.isEmpty()) n = str(u.get("nickName"));
        return n == null ? "" : n;
    }

    static boolean isDoctor(JsonObject u) {
        return u != null && u.has("expertObj") && u.get("expertObj").isJsonObject();
    }

    static void afterSeed(Store db) {
        ApiAccount.afterSeed(db);
        ApiDoctor.afterSeed(db);
    }

    static boolean settleTrade(Store db, String tradeNo) {
        synchronized (db) {
            return ApiOrder.settle(db, tradeNo);
        }
    }
}
