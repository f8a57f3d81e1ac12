// Part of the backend stand-in: the generic in-memory store. Records are JSON objects kept in per-kind lists;
// every record has a numeric id (unique over all kinds, in the field named by ID_FIELDS) and internal fields
// starting with "_" (owner, password, ...) that are stripped from every answer.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

final class Store {

    /** The id field of each kind (seed and app-made records alike). */
    static final Map<String, String> ID_FIELDS = new HashMap<>();

    static {
        String[] pairs = {
                "user", "userId", "dict", "dictId", "area", "regCode", "org", "orgId", "dept", "deptId",
                "team", "teamId", "serv", "servId", "pack", "packId", "packItem", "itemId", "person", "ptId",
                "news", "newsId", "author", "authorId", "tab", "tabId", "plan", "planId", "planItem", "itemId",
                "planType", "tpId", "adv", "advId", "sick", "diseaseId", "mood", "moodId", "coupon", "coupId",
                "family", "familyId", "apply", "applyId", "fav", "favId", "comment", "commentId",
                "pressure", "preId", "sugar", "sugarId", "weight", "weightId", "food", "eatId", "diary", "diaryId",
                "medicine", "mhisId", "medicineLog", "logId", "userMood", "_umid", "order", "servId",
                "servOrder", "orderId", "servPlan", "planId", "eva", "evaId", "draw", "drawId", "mind", "mindId",
                "perRegist", "perId", "sign", "signId", "signItem", "_rid", "relation", "relId", "group", "_gid",
                "tag", "tagId", "tagUser", "tuId", "note", "noteId", "share", "_shid", "record", "recId",
                "reward", "rewardId", "visit", "visitId", "visitLog", "logId", "userPlan", "_upid", "planLog", "_plid",
                "complaint", "cptId", "feedback", "fbId", "file", "fileId", "trade", "_trid", "appoint", "orderid",
                "medical", "recordId", "docAuth", "_daid", "notice", "_nid", "version", "appNo", "snap", "snapId", "config", "configId", "link", "_lid", "temp", "tempId", "sport", "sportId"};
        for (int i = 0; i < pairs.length; i += 2) ID_FIELDS.put(pairs[i], pairs[i + 1]);
    }

    final Map<String, List<JsonObject>> kinds = new HashMap<>();
    private final Map<Long, JsonObject> byId = new HashMap<>();
    /** tid -> userId */
    final Map<String, Long> sessions = new ConcurrentHashMap<>();
    /** verification-code key -> {phone, code, type} */
    final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private long nextId = 900000;
    String base = "http://127.0.0.1/";

    synchronized long newId() {
        return ++nextId;
    }

    synchronized List<JsonObject> all(String kind) {
        return kinds.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** Adds a record; an absent or 0 id gets a fresh one. Returns the stored object. */
    synchronized JsonObject add(String kind, JsonObject o) {
        String idField = idField(kind);
        long id = Api.num(o.get(idField));
        if (id == 0) {
            id = newId();
            o.addProperty(idField, id);
        } else if (id >= nextId) {
            nextId = id + 1;
        }
        o.addProperty("_kind", kind);
        all(kind).add(o);
        byId.put(id, o);
        return o;
    }

    static String idField(String kind) {
        String f = ID_FIELDS.get(kind);
        if (f == null) throw new IllegalArgumentException("unknown kind " + kind);
        return f;
    }

    /** The record with this id (any kind), or null. */
    synchronized JsonObject byId(long id) {
        return id == 0 ? null : byId.get(id);
    }

    synchronized JsonObject get(String kind, long id) {
        JsonObject o = byId(id);
        if (o != null && kind.equals(Api.str(o.get("_kind")))) return o;
        // ids of seed kinds may repeat across kinds (e.g. dict and area codes): fall back to a scan
        for (JsonObject x : all(kind)) if (Api.num(x.get(idField(kind))) == id && id != 0) return x;
        return null;
    }

    synchronized List<JsonObject> find(String kind, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(kind)) if (p.test(o)) out.add(o);
        return out;
    }

    synchronized JsonObject first(String kind, Predicate<JsonObject> p) {
        for (JsonObject o : all(kind)) if (p.test(o)) return o;
        return null;
    }

    synchronized boolean remove(JsonObject o) {
        if (o == null) return false;
        String kind = Api.str(o.get("_kind"));
        byId.remove(Api.num(o.get(idField(kind))));
        return all(kind).remove(o);
    }

    String putFile(byte[] data) {
        String name = newId() + ".png";
        files.put(name, data);
        return base + "f/" + name;
    }

    byte[] file(String name) {
        return files.get(name);
    }

    /** Loads stubs/resources/backend-seed.json: {kind: [records]}. */
    void loadSeed() {
        InputStream in = Store.class.getResourceAsStream("/backend-seed.json");
        if (in == null) throw new IllegalStateException("backend-seed.json is not on the class path");
        JsonObject seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getKey().startsWith("_")) continue;
            if (!e.getValue().isJsonArray()) continue;
            for (JsonElement item : e.getValue().getAsJsonArray()) add(e.getKey(), item.getAsJsonObject());
        }
        Api.afterSeed(this);
    }

    /** A copy without the internal "_" fields, at any depth. */
    static JsonElement strip(JsonElement e) {
        if (e == null || e.isJsonNull() || e.isJsonPrimitive()) return e;
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(strip(x));
            return a;
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            if (!x.getKey().startsWith("_")) o.add(x.getKey(), strip(x.getValue()));
        }
        return o;
    }
}
