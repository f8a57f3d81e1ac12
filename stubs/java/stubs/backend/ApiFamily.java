// Part of the backend stand-in: family and friends. A "family" record is a person whose health data is kept
// (every account has its own one, familyId in UserInfo); `_members` lists the accounts that have the person in
// their family and `_rel` holds each member's relation to the person. Applies are family/friend requests.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubs.backend.Api.*;

final class ApiFamily {

    static void register() {
        on("familyList", c -> c.page("dataList", persons(c), f -> view(c, f)));
        on("familyAdd", c -> {
            String mobile = c.s("mobile");
            String name = ApiAccount.required(c.s("name"));
            JsonObject existing = ApiAccount.byPhone(c.db, mobile);
            if (existing != null && c.l("isCheck") == 1 && existing != c.user) {
                c.put("userId", num(existing, "userId"));  // an account exists: the app offers a family request
                return;
            }
            JsonObject f = c.db.add("family", obj("userId", 0, "name", name, "link", mobile, "dataEditStatus", 1,
                    "userDataEditStatus", 1, "verifyStatus", 1, "idCardVerifyStatus", 0, "publicStatus", 0, "gender", 0,
                    "_members", List.of(c.uid())));
            relate(c.db, f, c.uid(), c.l("familyRelation"));
            c.put("familyObj", view(c, f));
        });
        on("familyDel", c -> {
            JsonObject f = member(c, c.l("familyId"));
            if (f.has("_self") && eq(f, "userId", c.uid())) throw new Fail("不能删除本人");
            JsonArray members = f.getAsJsonArray("_members");
            members.remove(new com.google.gson.JsonPrimitive(c.uid()));
            f.getAsJsonObject("_rel").remove(String.valueOf(c.uid()));
            if (members.size() == 0 && !f.has("_self")) c.db.remove(f);
        });
        on("familyInfoGet", c -> c.put("familyObj", view(c, readable(c, c.l("familyId")))));
        on("dataUpdate", c -> {  // FamilyInfo (edit a member / "may edit my data") or DocumentPublicStatusRequest
            JsonObject f = member(c, c.familyId());
            for (String k : new String[]{"name", "idCard", "photoUrl", "birth", "link", "blood"}) if (c.has(k)) f.addProperty(k, c.s(k));
            for (String k : new String[]{"gender", "height", "weight", "dataEditStatus", "userDataEditStatus", "publicStatus"})
                if (c.has(k)) f.addProperty(k, c.l(k));
            if (c.has("familyRelation")) relate(c.db, f, c.uid(), c.l("familyRelation"));
            JsonObject u = user(c.db, num(f, "userId"));
            if (u != null && f.has("_self")) {  // the person is an account: keep its profile in step
                for (String k : new String[]{"birth", "blood", "idCard", "photoUrl"}) if (c.has(k)) u.addProperty(k, c.s(k));
                for (String k : new String[]{"gender", "height", "weight", "publicStatus"}) if (c.has(k)) u.addProperty(k, c.l(k));
                if (c.has("name")) u.addProperty("userName", c.s("name"));
            }
        });
        on("userSearch", c -> {
            String key = ApiAccount.required(c.s("key"));
            JsonObject u = ApiAccount.byPhone(c.db, key);
            if (u == null) u = c.db.first("user", x -> key.equals(str(x, "userName")) || key.equals(str(x, "nickName")));
            if (u == null) throw new Fail("未找到该用户");
            c.put("userObj", pubUser(u));
        });
        on("familyUserByPhones", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement p : c.a("phones")) {
                JsonObject u = ApiAccount.byPhone(c.db, str(p));
                if (u == null || u == c.user) continue;
                JsonObject f = c.db.get("family", num(u, "familyId"));
                boolean inFamily = f != null && hasMember(f, c.uid());
                JsonObject rel = ApiIm.relation(c.db, c.uid(), String.valueOf(num(u, "userId")), false);
                out.add(obj("familyId", inFamily ? num(f, "familyId") : 0, "relId", rel == null ? 0 : num(rel, "relId"),
                        "phone", str(p), "userObj", pubUser(u)));
            }
            c.put("dataList", out);
        });
        on("applyAdd", c -> {
            JsonObject to = user(c.db, c.l("userId"));
            if (to == null) to = ApiAccount.byPhone(c.db, c.s("mobile"));
            if (to == null || to == c.user) throw new Fail("用户不存在");
            apply(c, to, 1, c.l("familyRelation"), c.s("desp"));
        });
        on("imApplyAdd", c -> {
            JsonObject to = user(c.db, num(new com.google.gson.JsonPrimitive(ApiAccount.required(c.s("account")))));
            if (to == null || to == c.user) throw new Fail("用户不存在");
            apply(c, to, 2, 0, c.s("desp"));
        });
        on("applyList", c -> c.page("dataList", newest(c.db.find("apply", a -> eq(a, "_to", c.uid()) || eq(a, "_from", c.uid())),
                "timeCreate"), a -> {
            JsonObject v = a.deepCopy();
            v.add("applyUser", pubUser(user(c.db, num(a, "_from"))));
            v.add("auditUser", pubUser(user(c.db, num(a, "_to"))));
            return v;
        }));
        H op = c -> {
            JsonObject a = c.db.get("apply", c.l("applyId"));
            if (a == null || !eq(a, "_to", c.uid())) throw new Fail("申请不存在");
            if (num(a, "auditStatus") != 0) throw new Fail("该申请已处理");
            long status = c.l("status");
            a.addProperty("auditStatus", status);
            a.addProperty("auditDesp", c.s("desp"));
            a.addProperty("auditPhone", str(c.user, "mobile"));
            if (status != 1) return;
            JsonObject from = user(c.db, num(a, "_from"));
            if (num(a, "applyType") == 1) {  // family: each sees the other's person record
                JsonObject mine = c.db.get("family", num(c.user, "familyId")), theirs = c.db.get("family", num(from, "familyId"));
                relate(c.db, mine, num(from, "userId"), num(a, "familyRelation"));
                relate(c.db, theirs, c.uid(), 0);
            }
            ApiIm.relation(c.db, c.uid(), String.valueOf(num(from, "userId")), true);
            ApiIm.relation(c.db, num(from, "userId"), String.valueOf(c.uid()), true);
        };
        on("applyOp", op);
        on("imApplyOp", op);
    }

    static void apply(Api.Call c, JsonObject to, long type, long relation, String desp) {
        long toId = num(to, "userId");
        if (c.db.first("apply", a -> eq(a, "_from", c.uid()) && eq(a, "_to", toId) && eq(a, "applyType", type) && eq(a, "auditStatus", 0)) != null)
            throw new Fail("已发送过申请，请等待对方处理");
        JsonObject rel = c.db.get("dict", relation);
        c.db.add("apply", obj("applyType", type, "familyRelation", relation, "familyRelationName", str(rel, "dictName"),
                "applyPhone", str(c.user, "mobile"), "applyDesp", desp, "auditStatus", 0, "timeCreate", now(),
                "_from", c.uid(), "_to", toId));
    }

    /** The persons in the caller's family (own record first). */
    static List<JsonObject> persons(Api.Call c) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject self = c.db.get("family", num(c.user, "familyId"));
        if (self != null) out.add(self);
        for (JsonObject f : c.db.find("family", f -> f != self && hasMember(f, c.uid()))) out.add(f);
        return out;
    }

    static boolean hasMember(JsonObject f, long uid) {
        return f.has("_members") && ids(f.getAsJsonArray("_members")).contains(uid);
    }

    /** A person the caller may change (0 = the caller's own). */
    static JsonObject member(Api.Call c, long familyId) {
        JsonObject f = c.db.get("family", familyId == 0 ? num(c.user, "familyId") : familyId);
        if (f == null || !hasMember(f, c.uid())) throw new Fail("家庭成员不存在");
        return f;
    }

    /** A person the caller may look at: family, or any patient for a doctor. */
    static JsonObject readable(Api.Call c, long familyId) {
        JsonObject f = c.db.get("family", familyId == 0 ? num(c.user, "familyId") : familyId);
        if (f == null || !(hasMember(f, c.uid()) || isDoctor(c.user))) throw new Fail("家庭成员不存在");
        return f;
    }

    static void relate(Store db, JsonObject f, long uid, long relation) {
        if (!f.has("_members")) f.add("_members", new JsonArray());
        if (!hasMember(f, uid)) f.getAsJsonArray("_members").add(uid);
        if (!f.has("_rel")) f.add("_rel", new JsonObject());
        f.getAsJsonObject("_rel").addProperty(String.valueOf(uid), relation);
    }

    /** FamilyInfo as the caller sees it (relation from the caller's side, own record = 本人). */
    static JsonObject view(Api.Call c, JsonObject f) {
        JsonObject v = f.deepCopy();
        JsonObject u = user(c.db, num(f, "userId"));
        if (u != null && f.has("_self")) ApiAccount.syncSelf(u, v);
        if (f.has("_self") && eq(f, "userId", c.uid())) {
            v.addProperty("familyRelation", 0);
            v.addProperty("familyRelationName", "本人");
        } else {
            long rel = f.has("_rel") ? num(f.getAsJsonObject("_rel").get(String.valueOf(c.uid()))) : 0;
            JsonObject d = c.db.get("dict", rel);
            v.addProperty("familyRelation", rel);
            v.addProperty("familyRelationName", d == null ? "家人" : str(d, "dictName"));
        }
        return v;
    }
}
