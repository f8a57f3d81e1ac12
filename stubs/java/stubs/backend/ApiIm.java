// Part of the backend stand-in: the server side of messaging (the messages themselves live in the app's IM
// stand-in): relations to chat partners (remark, pin, ...), conversation info, groups and members, contact tags,
// mass notes, the doctor's address-book tabs, and shares into a chat. IM accounts are user ids as text.
// Like the real server through the IM REST API, it does the IM side of groups and shares itself, in the IM
// stand-in of the same process, acting as the caller (the account logged in there); a mass note goes to each
// receiver as a text message.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.backend.Api.*;

final class ApiIm {

    static void register() {
        on("imConversationList", c -> {
            JsonArray out = new JsonArray();
            List<String> accounts = strings(c.a("accounts"));
            if (accounts.isEmpty()) for (JsonObject r : c.db.find("relation", r -> eq(r, "_owner", c.uid()))) accounts.add(str(r, "account"));
            for (String account : accounts) {
                JsonObject v = conversation(c, account);
                if (v != null) out.add(v);
            }
            c.put("dataList", out);
        });
        on("imRelationGet", c -> {
            JsonObject u = user(c.db, c.l("userId"));
            if (u == null) throw new Fail("用户不存在");
            JsonObject r = relation(c.db, c.uid(), String.valueOf(num(u, "userId")), true);
            c.put("relId", num(r, "relId"));
            JsonObject person = c.db.get("family", num(u, "familyId"));
            if (person != null && ApiFamily.hasMember(person, c.uid())) {
                JsonObject fv = ApiFamily.view(c, person);
                c.put("familyId", num(fv, "familyId"));
                c.put("familyRelationName", str(fv, "familyRelationName"));
            }
            c.put("userInfo", pubUser(u));
        });
        on("imRelationInfoGet", c -> {
            JsonObject r = ownRelation(c, c.l("relId"));
            c.put("imRelationObj", relationView(c.db, r));
            c.put("relId", num(r, "relId"));
        });
        on("imRelationUpdate", c -> {  // opType 1 pins / unpins (sortTop); otherwise the remark fields
            JsonObject r = ownRelation(c, c.l("relId"));
            if (c.l("opType") == 1) r.addProperty("sortTop", c.l("sortTop"));
            else for (String k : new String[]{"name", "mobile", "mobileUrgent", "remark"}) if (c.has(k)) r.addProperty(k, c.s(k));
        });
        on("imRelationAdd", c -> {
            String gid = c.s("groupId");
            if (gid != null) {
                JsonObject g = group(c, gid);
                List<String> added = new ArrayList<>();
                for (String a : strings(c.a("accounts"))) if (user(c.db, accountId(a)) != null) {
                    addMember(g, a);
                    added.add(a);
                }
                TIMGroupManager.getInstance().inviteGroupMember(gid, added, null);
            } else {
                for (String a : strings(c.a("accounts"))) if (user(c.db, accountId(a)) != null) relation(c.db, c.uid(), a, true);
            }
        });
        on("imRelationDel", c -> {
            String gid = c.s("groupId");
            if (gid != null) {
                JsonObject g = group(c, gid);
                String me = String.valueOf(c.uid());
                List<String> removed = new ArrayList<>();
                for (String a : strings(c.a("accounts"))) {
                    if (!me.equals(str(g, "owner")) && !a.equals(me)) throw new Fail("只有群主可以移除成员");
                    g.getAsJsonArray("_members").remove(new JsonPrimitive(a));
                    if (a.equals(me)) TIMGroupManager.getInstance().quitGroup(gid, null);
                    else removed.add(a);
                }
                if (!removed.isEmpty()) TIMGroupManager.getInstance().deleteGroupMember(gid, removed, null);
                g.addProperty("numUser", g.getAsJsonArray("_members").size());
                c.put("groupId", gid);
            } else {
                for (String a : strings(c.a("accounts"))) c.db.remove(relation(c.db, c.uid(), a, false));
            }
        });
        // ---- groups ----
        on("imGroupAdd", c -> {
            String me = String.valueOf(c.uid());
            JsonObject g = c.db.add("group", obj("groupName", ApiAccount.required(c.s("groupName")), "groupType", c.l("groupType"),
                    "owner", me, "notice", c.s("notice"), "timeCreate", now(), "_members", new JsonArray()));
            g.addProperty("groupId", "g" + num(g, "_gid"));
            if (c.has("faceImg")) g.addProperty("faceUrl", image(c.db, c.s("faceImg")));
            addMember(g, me);
            for (String a : strings(c.a("accounts"))) if (user(c.db, accountId(a)) != null) addMember(g, a);
            imCreateGroup(g);
            c.put("imGroupObj", g);
            c.put("groupId", str(g, "groupId"));
        });
        on("imGroupUpdate", c -> {
            JsonObject g = group(c, c.s("groupId"));
            if (c.has("groupName")) g.addProperty("groupName", c.s("groupName"));
            if (c.has("notice")) g.addProperty("notice", c.s("notice"));
            if (c.has("faceImg")) g.addProperty("faceUrl", image(c.db, c.s("faceImg")));
            if (c.has("groupName")) TIMGroupManager.getInstance().modifyGroupName(str(g, "groupId"), str(g, "groupName"), null);
            c.put("imGroupObj", g);
        });
        on("imGroupInfoGet", c -> {
            JsonObject g = group(c, c.s("groupId"));
            JsonArray members = new JsonArray();
            for (String a : strings(g.getAsJsonArray("_members"))) {
                if (a.equals(String.valueOf(c.uid()))) {  // the caller: its entry carries its pin of the group chat
                    JsonObject self = memberView(c.db, a);
                    JsonObject own = groupRelation(c.db, c.uid(), str(g, "groupId"));
                    self.addProperty("relId", num(own, "relId"));
                    self.addProperty("sortTop", num(own, "sortTop"));
                    members.add(self);
                    continue;
                }
                JsonObject r = relation(c.db, c.uid(), a, true);
                members.add(r != null ? relationView(c.db, r) : memberView(c.db, a));
            }
            c.put("imGroupObj", g);
            c.put("dataList", members);
        });
        on("imGroupList", c -> {
            long type = c.l("groupType");
            String me = String.valueOf(c.uid());
            c.put("dataList", c.db.find("group", g -> strings(g.getAsJsonArray("_members")).contains(me) && (type == 0 || eq(g, "groupType", type))));
        });
        on("imGroupDel", c -> {
            JsonObject g = group(c, c.s("groupId"));
            String me = String.valueOf(c.uid());
            if (me.equals(str(g, "owner"))) {
                c.db.remove(g);
                TIMGroupManager.getInstance().deleteGroup(str(g, "groupId"), null);
            } else {
                g.getAsJsonArray("_members").remove(new JsonPrimitive(me));
                TIMGroupManager.getInstance().quitGroup(str(g, "groupId"), null);
                g.addProperty("numUser", g.getAsJsonArray("_members").size());
            }
            c.put("groupId", str(g, "groupId"));
        });
        // ---- tags ----
        on("imTagList", c -> c.put("dataList", sorted(c.db.find("tag", t -> eq(t, "_owner", c.uid())),
                java.util.Comparator.comparingLong(t -> num(t, "sort")))));
        on("imTagAdd", c -> {
            String name = ApiAccount.required(c.s("tagName"));
            if (c.db.first("tag", t -> eq(t, "_owner", c.uid()) && name.equals(str(t, "tagName"))) != null) throw new Fail("标签已存在");
            JsonObject dict = c.db.get("dict", c.l("busiType"));
            c.db.add("tag", obj("tagName", name, "busiType", c.l("busiType"), "busiTypeName", str(dict, "dictName"), "numUser", 0,
                    "sort", c.db.find("tag", t -> eq(t, "_owner", c.uid())).size() + 1, "tagUserList", new JsonArray(), "_owner", c.uid()));
        });
        on("imTagUpdate", c -> ownTag(c).addProperty("tagName", ApiAccount.required(c.s("tagName"))));
        on("imTagDel", c -> c.db.remove(ownTag(c)));
        on("imTagUserAdd", c -> {
            JsonObject t = ownTag(c);
            JsonArray users = t.getAsJsonArray("tagUserList");
            for (String a : strings(c.a("accounts"))) {
                JsonObject u = user(c.db, accountId(a));
                if (u == null || list(users).stream().anyMatch(x -> a.equals(str(x, "account")))) continue;
                users.add(obj("tuId", c.db.newId(), "tagId", num(t, "tagId"), "account", a, "nick", name(u),
                        "faceUrl", str(u, "photoUrl"), "sysType", num(u, "sysType"), "gender", num(u, "gender")));
            }
            t.addProperty("numUser", users.size());
        });
        on("imTagUserDel", c -> {
            JsonObject t = ownTag(c);
            List<String> gone = strings(c.a("accounts"));
            JsonArray keep = new JsonArray();
            for (JsonObject x : list(t.getAsJsonArray("tagUserList"))) if (!gone.contains(str(x, "account"))) keep.add(x);
            t.add("tagUserList", keep);
            t.addProperty("numUser", keep.size());
        });
        // ---- mass notes ----
        on("imNoteAdd", c -> {
            String content = ApiAccount.required(c.s("content"));
            Set<String> to = new LinkedHashSet<>(strings(c.a("accounts")));
            for (long tagId : ids(c.a("tagIds"))) {
                JsonObject t = c.db.get("tag", tagId);
                if (t != null && eq(t, "_owner", c.uid())) for (JsonObject x : list(t.getAsJsonArray("tagUserList"))) to.add(str(x, "account"));
            }
            if (to.isEmpty()) throw new Fail("请选择接收人");
            JsonArray users = new JsonArray();
            for (String a : to) if (user(c.db, accountId(a)) != null) users.add(pubUser(user(c.db, accountId(a))));
            c.db.add("note", obj("content", content, "timeSend", now(), "userList", users, "_owner", c.uid()));
            for (JsonObject u : list(users)) deliverText(c, String.valueOf(num(u, "userId")), content);
        });
        on("imNoteList", c -> c.put("dataList", newest(c.db.find("note", n -> eq(n, "_owner", c.uid())), "timeSend")));
        on("imNoteDel", c -> {
            JsonObject n = c.db.get("note", c.l("noteId"));
            if (n == null || !eq(n, "_owner", c.uid())) throw new Fail("群发记录不存在");
            c.db.remove(n);
        });
        // ---- the doctor's address book ----
        on("imServiceContactList", c -> {
            Map<String, Map<Long, JsonObject>> byService = new LinkedHashMap<>();
            for (JsonObject o : c.db.find("servOrder", o -> eq(o, "acceptId", c.uid()) && num(o, "status") >= 2))
                byService.computeIfAbsent(str(o, "servName"), k -> new LinkedHashMap<>()).put(num(o, "_owner"), user(c.db, num(o, "_owner")));
            for (JsonObject o : c.db.find("order", o -> eq(o, "_drId", c.uid()) && num(o, "status") >= 2))
                byService.computeIfAbsent(str(o, "servName"), k -> new LinkedHashMap<>()).put(num(o, "_owner"), user(c.db, num(o, "_owner")));
            for (JsonObject s : c.db.find("sign", s -> ApiSign.inTeam(c.db, s, c.uid()) && num(s, "status") >= 2 && num(s, "userId") != 0))
                byService.computeIfAbsent("家庭医生签约", k -> new LinkedHashMap<>()).put(num(s, "userId"), user(c.db, num(s, "userId")));
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Map<Long, JsonObject>> e : byService.entrySet()) {
                JsonArray users = new JsonArray();
                for (JsonObject u : e.getValue().values()) if (u != null) users.add(pubUser(u));
                out.add(obj("serverName", e.getKey(), "dataList", users));
            }
            c.put("dataList", out);
        });
        on("imServiceContactList1", c -> {
            Map<Long, JsonObject> patients = new LinkedHashMap<>();
            for (JsonObject r : c.db.find("relation", r -> eq(r, "_owner", c.uid()))) {
                JsonObject u = user(c.db, accountId(str(r, "account")));
                if (u != null && !isDoctor(u)) patients.put(num(u, "userId"), u);
            }
            for (JsonObject o : c.db.find("servOrder", o -> eq(o, "acceptId", c.uid()))) patients.put(num(o, "_owner"), user(c.db, num(o, "_owner")));
            for (JsonObject o : c.db.find("order", o -> eq(o, "_drId", c.uid()))) patients.put(num(o, "_owner"), user(c.db, num(o, "_owner")));
            JsonArray out = new JsonArray();
            for (JsonObject u : patients.values()) if (u != null) out.add(pubUser(u));
            c.put("dataList", out);
        });
        on("imOrgDoctorList", c -> {
            long org = isDoctor(c.user) ? num(c.user.getAsJsonObject("expertObj"), "orgId") : -1;
            Map<String, JsonArray> byDept = new LinkedHashMap<>();
            for (JsonObject u : ApiHome.doctors(c.db)) {
                JsonObject e = u.getAsJsonObject("expertObj");
                if (u == c.user || !eq(e, "orgId", org)) continue;
                byDept.computeIfAbsent(String.valueOf(str(e, "departmentName")), k -> new JsonArray()).add(pubUser(u));
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<String, JsonArray> e : byDept.entrySet()) out.add(obj("departmentName", e.getKey(), "doctorList", e.getValue()));
            c.put("dataList", out);
        });
        on("imFriendDoctorList", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject r : c.db.find("relation", r -> eq(r, "_owner", c.uid()))) {
                JsonObject u = user(c.db, accountId(str(r, "account")));
                if (isDoctor(u)) out.add(pubUser(u));
            }
            c.put("dataList", out);
        });
        on("imShare", c -> {
            List<String> to = strings(c.a("accounts"));
            if (c.has("accountTo")) to.add(c.s("accountTo"));
            if (to.isEmpty()) throw new Fail("请选择分享对象");
            JsonObject content = shareContent(c, c.l("shareType"), c.l("id"));
            for (String a : to) deliver(c, a, content);
            c.db.add("share", obj("id", c.l("id"), "shareType", c.l("shareType"), "accounts", to, "timeCreate", now(), "_owner", c.uid()));
        });
    }

    static long accountId(String account) {
        return account == null ? 0 : num(new JsonPrimitive(account));
    }

    static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (str(e) != null && !str(e).isEmpty()) out.add(str(e));
        return out;
    }

    /** The owner's relation to a chat partner (made when `create` and the partner is an account). */
    static JsonObject relation(Store db, long owner, String account, boolean create) {
        JsonObject r = db.first("relation", x -> eq(x, "_owner", owner) && account.equals(str(x, "account")));
        JsonObject u = user(db, accountId(account));
        if (r == null && create && u != null && num(u, "userId") != owner) {
            r = db.add("relation", obj("account", account, "sortTop", 0, "type", 0, "name", "", "mobile", "", "mobileUrgent", "",
                    "remark", "", "_owner", owner));  // type 0: a friend; the remark fields are empty until the owner writes them
        }
        return r;
    }

    /** The owner's relation to a group's chat (account = group id): its pin of that chat. */
    static JsonObject groupRelation(Store db, long owner, String gid) {
        JsonObject r = db.first("relation", x -> eq(x, "_owner", owner) && gid.equals(str(x, "account")));
        return r != null ? r : db.add("relation", obj("account", gid, "sortTop", 0, "type", 0, "_owner", owner));
    }

    static JsonObject ownRelation(Api.Call c, long relId) {
        JsonObject r = c.db.get("relation", relId);
        if (r == null || !eq(r, "_owner", c.uid())) throw new Fail("联系人不存在");
        return r;
    }

    static JsonObject relationView(Store db, JsonObject r) {
        JsonObject v = r.deepCopy();
        JsonObject u = user(db, accountId(str(r, "account")));
        if (u != null) {
            v.addProperty("nick", present(r.get("name")) ? str(r, "name") : name(u));
            v.addProperty("faceUrl", str(u, "photoUrl"));
            v.addProperty("gender", num(u, "gender"));
            v.addProperty("sysType", num(u, "sysType"));
        }
        return v;
    }

    static JsonObject memberView(Store db, String account) {
        JsonObject u = user(db, accountId(account));
        return obj("account", account, "nick", name(u), "faceUrl", str(u, "photoUrl"), "gender", num(u, "gender"), "sysType", num(u, "sysType"));
    }

    /** NomalConversation's server fields for one chat partner (or group) of the caller. */
    static JsonObject conversation(Api.Call c, String account) {
        JsonObject g = c.db.first("group", x -> account.equals(str(x, "groupId")));
        if (g != null) {
            JsonObject own = groupRelation(c.db, c.uid(), account);
            return obj("account", account, "nick", str(g, "groupName"), "faceUrl", str(g, "faceUrl"), "groupType", num(g, "groupType"),
                    "sysType", 0, "relId", num(own, "relId"), "sortTop", num(own, "sortTop"));
        }
        JsonObject u = user(c.db, accountId(account));
        if (u == null) return null;
        JsonObject r = relation(c.db, c.uid(), account, true);
        JsonObject v = relationView(c.db, r);
        long other = num(u, "userId");
        v.addProperty("groupType", 0);
        JsonObject person = c.db.get("family", num(u, "familyId"));
        if (person != null && ApiFamily.hasMember(person, c.uid())) {
            JsonObject fv = ApiFamily.view(c, person);
            v.addProperty("familyId", num(fv, "familyId"));
            v.addProperty("familyRelationName", str(fv, "familyRelationName"));
        }
        boolean serving = c.db.first("order", o -> eq(o, "status", 3) && (eq(o, "_owner", c.uid()) && eq(o, "_drId", other) || eq(o, "_owner", other) && eq(o, "_drId", c.uid()))) != null
                || c.db.first("servOrder", o -> eq(o, "status", 3) && (eq(o, "_owner", c.uid()) && eq(o, "acceptId", other) || eq(o, "_owner", other) && eq(o, "acceptId", c.uid()))) != null;
        v.addProperty("serving", serving ? 1 : 0);
        v.addProperty("isBusiUser", serving ? 1 : 0);
        if (isDoctor(u)) {
            JsonObject snap = c.db.first("snap", s -> eq(s, "drId", other) && eq(s, "goodsType", 2000104L));
            if (snap != null) {
                v.addProperty("snapId", num(snap, "snapId"));
                v.addProperty("snapName", str(snap, "snapName"));
                v.addProperty("price", str(snap, "price"));
                v.addProperty("onlineStatus", num(snap, "status"));
            }
            v.addProperty("hasPack", c.db.first("serv", s -> eq(s, "acceptId", other) && eq(s, "status", 1)) != null ? 1 : 0);
            v.addProperty("orgId", num(u.getAsJsonObject("expertObj"), "orgId"));
            v.addProperty("chatTimes", ApiHome.consults(c.db, other));
        }
        return v;
    }

    static JsonObject group(Api.Call c, String gid) {
        JsonObject g = gid == null ? null : c.db.first("group", x -> gid.equals(str(x, "groupId")));
        if (g == null && gid != null && gid.startsWith("g")) g = signGroup(c, gid);
        if (g == null || !strings(g.getAsJsonArray("_members")).contains(String.valueOf(c.uid()))) throw new Fail("群组不存在");
        return g;
    }

    /** The team group of a contract ("g" + signId): the team's doctors and the resident. */
    static JsonObject signGroup(Api.Call c, String gid) {
        JsonObject s = c.db.get("sign", accountId(gid.substring(1)));
        JsonObject t = s == null ? null : c.db.get("team", num(s, "teamId"));
        if (t == null) return null;
        JsonObject g = c.db.add("group", obj("groupId", gid, "groupName", str(t, "teamName") + "-" + str(s, "clientName"),
                "groupType", 3, "owner", String.valueOf(num(t, "leaderId")), "faceUrl", str(t, "teamImg"), "timeCreate", now(),
                "_members", new JsonArray()));
        for (long id : ids(t.getAsJsonArray("memberIds"))) addMember(g, String.valueOf(id));
        if (num(s, "userId") != 0) addMember(g, String.valueOf(num(s, "userId")));
        imCreateGroup(g);
        return g;
    }

    /** The group in the IM stand-in, with the same id, name and members. */
    static void imCreateGroup(JsonObject g) {
        TIMGroupManager.getInstance().createGroup(str(g, "groupId"), "Private", strings(g.getAsJsonArray("_members")),
                str(g, "groupName"), null);
    }

    /** A share's chat message (what the app's CustomMessage reads): userAction = shareType, desc and the shared object. */
    static JsonObject shareContent(Api.Call c, long type, long id) {
        JsonObject m = obj("userAction", type);
        if (type == 100) {
            JsonObject n = c.db.get("news", id);
            if (n == null) throw new Fail("文章不存在");
            JsonArray thumbs = n.getAsJsonArray("thumbList");
            m.add("articleObj", obj("newsId", id, "title", str(n, "title"), "htmlContent", str(n, "titleSub"),
                    "imgUrl", thumbs != null && thumbs.size() > 0 ? str(thumbs.get(0)) : null));
            m.addProperty("desc", "[文章]" + str(n, "title"));
        } else if (type == 101) {
            JsonObject u = user(c.db, id);
            if (u == null) throw new Fail("用户不存在");
            JsonObject e = isDoctor(u) ? u.getAsJsonObject("expertObj") : new JsonObject();
            m.add("cardObj", obj("userId", id, "photoUrl", str(u, "photoUrl"), "nameCn", name(u), "gender", num(u, "gender"),
                    "titlesName", str(e, "titlesName"), "departmentName", str(e, "departmentName"), "orgNames", str(e, "orgNames")));
            m.addProperty("desc", "[名片]" + name(u));
        } else if (type == 102) {
            JsonObject o = c.db.get("org", id);
            if (o == null) throw new Fail("机构不存在");
            m.add("orgObj", obj("orgId", id, "orgNames", str(o, "orgNames")));
            m.addProperty("desc", "[机构]" + str(o, "orgNames"));
        } else if (type == 103) {
            JsonObject p = c.db.get("plan", id);
            if (p == null) throw new Fail("计划不存在");
            JsonArray imgs = p.getAsJsonArray("imgList");
            m.add("planObj", obj("planId", id, "title", str(p, "planName"), "htmlContent", str(p, "planDesp"),
                    "imgUrl", imgs != null && imgs.size() > 0 ? str(imgs.get(0)) : null));
            m.addProperty("desc", "[健康计划]" + str(p, "planName"));
        } else if (type == 105) {
            JsonObject s = c.db.get("serv", id);
            if (s == null) throw new Fail("服务包不存在");
            m.add("servInfoObj", ApiHome.servView(c, s));
            m.addProperty("desc", "[服务包]" + str(s, "servName"));
        } else {
            throw new Fail("不支持的分享类型");
        }
        return m;
    }

    /** Sends the content in the caller's name to an account, or into a group (a group id). */
    static void deliver(Api.Call c, String to, JsonObject content) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(content.toString().getBytes(StandardCharsets.UTF_8));
        elem.setDesc(str(content, "desc"));
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        boolean group = c.db.first("group", g -> to.equals(str(g, "groupId"))) != null;
        int code = TIMManager.getInstance().deliverMessage(String.valueOf(c.uid()),
                group ? TIMConversationType.Group : TIMConversationType.C2C, to, msg);
        if (code != 0) throw new Fail("消息发送失败");
    }

    /** A mass note reaches each receiver as a text message from the caller in their chat. */
    static void deliverText(Api.Call c, String to, String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        if (TIMManager.getInstance().deliverMessage(String.valueOf(c.uid()), TIMConversationType.C2C, to, msg) != 0) {
            throw new Fail("消息发送失败");
        }
    }

    static void addMember(JsonObject g, String account) {
        JsonArray m = g.getAsJsonArray("_members");
        if (!strings(m).contains(account)) m.add(account);
        g.addProperty("numUser", m.size());
    }

    static JsonObject ownTag(Api.Call c) {
        JsonObject t = c.db.get("tag", c.l("tagId"));
        if (t == null || !eq(t, "_owner", c.uid())) throw new Fail("标签不存在");
        return t;
    }
}
