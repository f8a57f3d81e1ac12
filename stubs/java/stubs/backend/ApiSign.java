// Part of the backend stand-in: family-doctor teams and contracts (sign), crowds, packages and package items,
// the contract page, service items planned/done under a contract.
// Contract status: 0 draft, 1 to pay, 2 to confirm, 3 serving, 4 complete; cancelStatus != 0 = cancelled.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static stubs.backend.Api.*;

final class ApiSign {

    static void register() {
        open("teamList", c -> {
            long org = c.l("orgId"), dr = c.l("drId");
            String key = c.s("key");
            c.page("dataList", c.db.find("team", t -> (org == 0 || eq(t, "orgId", org)) && contains(t, key, "teamName", "teamNames", "desp")
                    && (dr == 0 || ids(t.getAsJsonArray("memberIds")).contains(dr))), t -> teamView(c.db, t));
        });
        on("teamUpdate", c -> {
            JsonObject t = c.db.get("team", c.l("teamId"));
            if (t == null || !eq(t, "leaderId", c.uid())) throw new Fail("仅团队负责人可以修改团队");
            if (c.has("teamName")) t.addProperty("teamName", c.s("teamName"));
            if (c.has("desp")) t.addProperty("desp", c.s("desp"));
            if (c.has("teamImg")) t.addProperty("teamImg", image(c.db, c.s("teamImg")));
        });
        on("signCensusByDate", c -> {
            long dr = c.l("drId") == 0 ? c.uid() : c.l("drId");
            java.util.TreeSet<String> days = new java.util.TreeSet<>();
            for (JsonObject i : c.db.all("signItem")) {
                JsonObject s = c.db.get("sign", num(i, "_signId"));
                if (s != null && inTeam(c.db, s, dr)) days.add(day(i));
            }
            c.put("dataList", new ArrayList<>(days));
        });
        on("signItemListByDate", c -> {
            String d = c.s("date");
            JsonArray out = new JsonArray();
            for (JsonObject i : c.db.all("signItem")) {
                JsonObject s = c.db.get("sign", num(i, "_signId"));
                if (s == null || !inTeam(c.db, s, c.uid()) || d != null && !sameDay(day(i), d)) continue;
                out.add(obj("signItemObj", i, "basSignObj", signView(c.db, s)));
            }
            c.put("dataList", out);
        });
        open("recommendTeamList", c -> {
            List<JsonObject> teams = ApiHome.nearest(c, c.db.all("team"), t -> c.db.get("org", num(t, "orgId")));
            JsonArray out = new JsonArray();
            for (JsonObject t : teams) out.add(teamView(c.db, t));
            c.put("dataList", out);
        });
        on("signTeamList", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject s : c.db.find("sign", s -> eq(s, "userId", c.uid()) && eq(s, "status", 3) && eq(s, "cancelStatus", 0))) {
                JsonObject t = c.db.get("team", num(s, "teamId"));
                if (t != null) out.add(obj("status", num(s, "status"), "teamObj", teamView(c.db, t)));
            }
            c.put("dataList", out);
        });
        open("signOrgList", c -> {
            c.page("orgList", ApiHome.nearest(c, c.db.find("org", o -> eq(o, "signStatus", 1)), o -> o), o -> ApiHome.orgView(c, o));
            c.put("dataList", c.out.get("orgList"));
        });
        open("personList", c -> c.put("dataList", c.db.find("person", p -> eq(p, "orgId", 0) || eq(p, "orgId", c.l("orgId")))));
        open("packList", c -> {
            long org = 0, person = 0;
            for (Map.Entry<String, JsonElement> e : c.req.entrySet()) {  // (upType, orgId): told apart by what they name
                long v = num(e.getValue());
                if (c.db.get("org", v) != null) org = v;
                else if (c.db.get("person", v) != null) person = v;
            }
            long o = org, p = person;
            c.put("dataList", c.db.find("pack", k -> (o == 0 || eq(k, "orgId", o) || eq(k, "orgId", 0)) && (p == 0 || eq(k, "ptId", p))));
        });
        open("packItemList", c -> {
            List<Long> packs = ids(c.a("packIds", "packId", "ids"));
            c.put("dataList", c.db.find("packItem", i -> packs.contains(num(i, "packId"))));
        });
        on("signSave", c -> saveSign(c, false));
        on("signAdd", c -> saveSign(c, true));
        on("signInfoGet", c -> c.put("signObj", signView(c.db, sign(c, c.l("signId", "id")))));
        on("signSubmit", c -> {
            JsonObject s = sign(c, c.l("signId"));
            setPacks(c, s);
            c.put("signId", num(s, "signId"));
            c.put("contUrl", str(s, "contUrl"));
        });
        on("signImgCommit", c -> {
            JsonObject s = sign(c, c.l("signId"));
            s.addProperty("signImg", image(c.db, ApiAccount.required(c.s("signImg"))));
            s.addProperty("registTime", now());
            boolean free = dbl(s.get("money")) == 0;
            s.addProperty("status", free ? 2 : 1);
            s.addProperty("payDeadTime", fmt(new java.util.Date(System.currentTimeMillis() + 24 * 3600 * 1000L), "yyyy-MM-dd HH:mm:ss"));
            c.put("orgId", num(s, "orgId"));
            c.put("servId", num(s, "signId"));
            c.put("price", str(s, "money"));
            c.put("servName", str(s, "contPackName"));
            c.put("teamName", str(s, "teamName"));
            c.put("payDeadline", str(s, "payDeadTime"));
        });
        on("signAudit", c -> {
            long op = c.l("opType"), status = c.l("status");
            for (long id : ids(c.a("signIds", "signId"))) {
                JsonObject s = sign(c, id);
                s.addProperty("cancelDesp", c.s("desp"));
                if (op == 1) {
                    if (!inTeam(c.db, s, c.uid())) throw new Fail("仅签约团队的医生可以确认");
                    if (status == 1) {
                        s.addProperty("status", 3);
                        s.addProperty("dateStart", today());
                        s.addProperty("dateEnd", (Integer.parseInt(today().substring(0, 4)) + 1) + today().substring(4));
                        s.addProperty("confirmTime", now());
                    } else if (status == -1) {
                        s.addProperty("isEnd", 1);
                        s.addProperty("cancelStatus", 2);
                        ApiOrder.refund(c.db, s, "money");
                    }
                } else if (op == 2) {
                    s.addProperty("isEnd", 1);
                    s.addProperty("cancelStatus", status == 0 ? 1 : status);
                    s.addProperty("cancelTime", now());
                    ApiOrder.refund(c.db, s, "money");
                }
            }
        });
        on("newSignList", c -> {
            long who = c.l("userId", "orgId", "queryUserId");
            long type = c.l("type", "flag");
            String idCard = c.s("clientIdCard", "idCard"), key = c.s("key");
            List<JsonObject> out = c.db.find("sign", s -> visible(c, s, type == 1 ? who : 0) && tab(c.l("status")).test(s)
                    && (idCard == null || idCard.equalsIgnoreCase(str(s, "clientIdCard")))
                    && contains(s, key, "clientName", "clientIdCard", "linkTel"));
            c.page("dataList", newest(out, "registTime"), s -> signView(c.db, s));
        });
        on("signList", c -> {
            String idCard = c.s("clientIdCard", "idCard");
            List<JsonObject> out = c.db.find("sign", s -> num(s, "status") > 0 && (idCard != null && idCard.equalsIgnoreCase(str(s, "clientIdCard")))
                    && tab(c.l("status")).test(s));
            c.page("dataList", out, s -> signView(c.db, s));
        });
        on("signStatusStat", c -> {
            JsonArray out = new JsonArray();
            for (long code = 0; code <= 5; code++) {
                Predicate<JsonObject> p = tab(code);
                out.add(obj("status", code, "num", c.db.find("sign", s -> visible(c, s, 0) && p.test(s)).size()));
            }
            c.put("dataList", out);
        });
        on("signTeamUserList", c -> {
            JsonObject t = c.db.get("team", num(sign(c, c.l("signId")), "teamId"));
            c.put("dataList", t == null ? new JsonArray() : teamView(c.db, t).get("userList"));
        });
        on("signItemList", c -> {
            JsonObject s = sign(c, c.l("signId"));
            long type = c.l("type");
            Map<String, JsonArray> byDay = new LinkedHashMap<>();
            List<JsonObject> items = c.db.find("signItem", i -> eq(i, "_signId", num(s, "signId"))
                    && (type != 2 || present(i.get("exeTime"))) && (type != 1 || !present(i.get("exeTime"))));
            for (JsonObject i : sorted(items, Comparator.comparing((JsonObject i) -> day(i)).reversed()))
                byDay.computeIfAbsent(day(i), k -> new JsonArray()).add(i);
            JsonArray out = new JsonArray();
            for (Map.Entry<String, JsonArray> e : byDay.entrySet()) out.add(obj("time", e.getKey(), "signItemList", e.getValue()));
            c.put("dataList", out);
        });
        on("signItemUpdate", c -> {
            JsonObject s = sign(c, c.l("signId"));
            if (!inTeam(c.db, s, c.uid())) throw new Fail("仅签约团队的医生可以记录服务");
            long itemId = c.l("itemId"), index = c.l("itemIndex");
            JsonObject item = index == 0 ? null : c.db.first("signItem", i -> eq(i, "_signId", num(s, "signId")) && eq(i, "itemId", itemId) && eq(i, "itemIndex", index));
            if (item == null) {
                long next = c.db.find("signItem", i -> eq(i, "_signId", num(s, "signId")) && eq(i, "itemId", itemId)).size() + 1;
                JsonObject packItem = c.db.get("packItem", itemId);
                item = c.db.add("signItem", obj("itemId", itemId, "itemIndex", next, "itemName", str(packItem, "itemName"),
                        "packId", num(packItem, "packId"), "status", 0, "planStatus", 0, "_signId", num(s, "signId")));
            }
            for (String k : new String[]{"planTime", "exeTime", "exeDesp"}) if (c.has(k)) item.addProperty(k, c.s(k));
            for (String k : new String[]{"planDr", "exeDr", "isHome"}) if (c.has(k)) item.addProperty(k, c.l(k));
            if (c.has("planDr")) {
                item.addProperty("planDrName", name(user(c.db, c.l("planDr"))));
                item.addProperty("planStatus", 1);
            }
            if (c.has("exeDr")) {
                item.addProperty("exeDrName", name(user(c.db, c.l("exeDr"))));
                item.addProperty("status", 1);
            }
            JsonArray imgs = new JsonArray();
            for (JsonElement e : c.a("urlList")) imgs.add(e);
            imgs.addAll(images(c.db, c.a("imgList")));
            if (c.has("urlList") || c.has("imgList")) item.add("imgList", imgs);
        });
        on("signItemDel", c -> {
            JsonObject s = sign(c, c.l("signId"));
            if (!inTeam(c.db, s, c.uid())) throw new Fail("仅签约团队的医生可以删除服务记录");
            JsonObject item = c.db.first("signItem", i -> eq(i, "_signId", num(s, "signId")) && eq(i, "itemId", c.l("itemId")) && eq(i, "itemIndex", c.l("itemIndex")));
            if (item == null) throw new Fail("服务记录不存在");
            c.db.remove(item);
        });
    }

    /** "2024-7-1" and "2024-07-01" name the same day. */
    static boolean sameDay(String a, String b) {
        return norm(a).equals(norm(b));
    }

    static String norm(String d) {
        String[] p = d.trim().split("[- ]");
        return p.length < 3 ? d : String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    static String day(JsonObject item) {
        String t = present(item.get("exeTime")) ? str(item, "exeTime") : String.valueOf(str(item, "planTime"));
        return t.length() >= 10 ? t.substring(0, 10) : t;
    }

    /** signSave/signAdd: the resident's data for a contract with a team (new, or an edit of a draft). */
    static void saveSign(Api.Call c, boolean submit) {
        JsonObject s = c.l("signId") != 0 ? sign(c, c.l("signId")) : null;
        JsonObject team = c.db.get("team", c.l("teamId"));
        if (s == null && team == null) throw new Fail("请选择签约团队");
        String idCard = ApiAccount.required(c.s("idCard"));
        if (s == null) {
            if (c.db.first("sign", x -> idCard.equalsIgnoreCase(str(x, "clientIdCard")) && num(x, "status") >= 1
                    && num(x, "status") <= 3 && eq(x, "cancelStatus", 0)) != null) throw new Fail("该居民已有有效签约");
            JsonObject resident = isDoctor(c.user) ? c.db.first("user", u -> idCard.equalsIgnoreCase(str(u, "idCardAuth"))) : c.user;
            s = c.db.add("sign", obj("status", 0, "cancelStatus", 0, "isEnd", 0, "money", "0.00",
                    "userId", resident == null ? 0 : num(resident, "userId"), "registUser", name(c.user), "_owner", c.uid()));
            s.addProperty("contUrl", c.db.base + "contract/" + num(s, "signId"));
        }
        if (team != null) {
            s.addProperty("teamId", num(team, "teamId"));
            s.addProperty("teamName", str(team, "teamName"));
            s.addProperty("leaderId", num(team, "leaderId"));
            s.addProperty("orgId", num(team, "orgId"));
            s.addProperty("orgNames", str(teamView(c.db, team), "orgNames"));
        }
        String[][] map = {{"name", "clientName"}, {"sex", "clientSex"}, {"idCard", "clientIdCard"}, {"birth", "clientBirth"},
                {"age", "clientAge"}, {"linkAddress", "clientAddress"}, {"linkAddress", "linkAddress"}, {"linkTel", "linkTel"},
                {"guardianName", "guardianName"}, {"guardianIdCard", "guardianIdCard"}, {"guardianRelation", "guardianRelation"},
                {"guardianTel", "guardianTel"}, {"guardianAddress", "guardianAddress"}, {"registTp", "registTp"}, {"nationId", "nationId"}};
        for (String[] m : map) if (c.has(m[0])) s.add(m[1], c.req.get(m[0]));
        JsonObject nation = c.db.get("dict", c.l("nationId"));
        if (nation != null) s.addProperty("clientNation", str(nation, "dictName"));
        JsonObject rel = c.db.get("dict", c.l("guardianRelation"));
        if (rel != null) s.addProperty("guardianRelationName", str(rel, "dictName"));
        s.addProperty("showName", str(s, "clientName"));
        if (str(s, "clientName") != null && !str(s, "clientName").isEmpty()) s.addProperty("firstName", str(s, "clientName").substring(0, 1));
        s.addProperty("_submitted", submit);
        if (c.has("packIds")) setPacks(c, s);
        c.put("signId", num(s, "signId"));
        c.put("contUrl", str(s, "contUrl"));
    }

    /** The packages of the request (packIds) become the contract's: list, names (the app splits them on ","), price. */
    static void setPacks(Api.Call c, JsonObject s) {
        JsonArray packs = new JsonArray();
        double money = 0;
        StringBuilder names = new StringBuilder();
        for (long id : ids(c.a("packIds"))) {
            JsonObject p = c.db.get("pack", id);
            if (p == null) continue;
            packs.add(p.deepCopy());
            money += dbl(p.get("price"));
            names.append(names.length() == 0 ? "" : ",").append(str(p, "packName"));
        }
        if (packs.size() == 0) throw new Fail("请选择服务包");
        s.add("signPackList", packs);
        s.addProperty("packNum", packs.size());
        s.addProperty("contPackName", names.toString());
        s.addProperty("money", String.format("%.2f", money));
    }

    static JsonObject sign(Api.Call c, long id) {
        JsonObject s = c.db.get("sign", id);
        if (s == null || !(eq(s, "_owner", c.uid()) || eq(s, "userId", c.uid()) || inTeam(c.db, s, c.uid()))) throw new Fail("签约不存在");
        return s;
    }

    static boolean inTeam(Store db, JsonObject s, long uid) {
        JsonObject t = db.get("team", num(s, "teamId"));
        return t != null && ids(t.getAsJsonArray("memberIds")).contains(uid);
    }

    /** Contracts the caller may see: own (as resident or registrar), or of the caller's teams; `who` narrows to a resident. */
    static boolean visible(Api.Call c, JsonObject s, long who) {
        if (num(s, "status") == 0) return false;
        boolean mine = eq(s, "userId", c.uid()) || eq(s, "_owner", c.uid()) || inTeam(c.db, s, c.uid());
        return mine && (who == 0 || eq(s, "userId", who));
    }

    /** The list tabs: 0 all, 1 to pay, 2 to confirm, 3 cancelled, 4 serving, 5 complete (6/7: all). */
    static Predicate<JsonObject> tab(long code) {
        return s -> {
            long st = num(s, "status");
            boolean live = num(s, "cancelStatus") == 0;
            switch ((int) code) {
                case 1: return live && st == 1;
                case 2: return live && st == 2;
                case 3: return !live;
                case 4: return live && st == 3;
                case 5: return st == 4;
                default: return true;
            }
        };
    }

    static JsonObject teamView(Store db, JsonObject t) {
        JsonObject v = t.deepCopy();
        JsonArray users = new JsonArray();
        for (long id : ids(t.getAsJsonArray("memberIds"))) {
            JsonObject u = user(db, id);
            if (u != null) users.add(pubUser(u));
        }
        v.add("userList", users);
        v.addProperty("numSign", db.find("sign", s -> eq(s, "teamId", num(t, "teamId")) && num(s, "status") >= 2 && eq(s, "cancelStatus", 0)).size());
        JsonObject org = db.get("org", num(t, "orgId"));
        if (org != null) {
            v.addProperty("orgNames", str(org, "orgNames"));
            v.addProperty("orgTel", str(org, "tel"));
            v.addProperty("orgLogo", str(org, "photoUrl"));
        }
        return v;
    }

    static JsonObject signView(Store db, JsonObject s) {
        JsonObject v = s.deepCopy();
        JsonObject t = db.get("team", num(s, "teamId"));
        if (t != null) {
            JsonObject tv = teamView(db, t);
            v.add("teamObj", tv);
            v.add("userList", tv.get("userList"));
        }
        JsonObject u = user(db, num(s, "userId"));
        if (u != null) v.addProperty("photoUrl", str(u, "photoUrl"));
        return v;
    }

    /** The contract page the app shows in a WebView; the app puts the signature in with setPhoto(dataUri). */
    static String contractHtml(Store db, long signId) {
        JsonObject s = db.get("sign", signId);
        if (s == null) return null;
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>家庭医生签约服务协议</title></head><body>");
        b.append("<h3>家庭医生签约服务协议</h3>");
        b.append("<p>甲方（签约团队）：").append(esc(str(s, "teamName"))).append("（").append(esc(str(s, "orgNames"))).append("）</p>");
        b.append("<p>乙方（居民）：").append(esc(str(s, "clientName"))).append("，身份证号 ").append(esc(str(s, "clientIdCard"))).append("</p>");
        b.append("<p>服务包：").append(esc(str(s, "contPackName"))).append("，费用 ").append(esc(str(s, "money"))).append(" 元</p>");
        b.append("<p>乙方签名：<img id=\"sign\" style=\"height:60px\"/></p>");
        b.append("<script>function setPhoto(src){document.getElementById('sign').src=src;}</script></body></html>");
        return b.toString();
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;");
    }

    static List<JsonObject> teamsOf(Store db, long uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : db.all("team")) if (ids(t.getAsJsonArray("memberIds")).contains(uid)) out.add(t);
        return out;
    }
}
