// Part of the backend stand-in: the doctor's workspace (certification, profile, notice, online consultation
// switch, own service packages, appointments, follow-up visits) and health plans (library, joining, check-ins,
// plans sent by doctors).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static stubs.backend.Api.*;

final class ApiDoctor {

    static void register() {
        H auth = c -> {
            JsonObject e = expert(c);
            String[][] pairs = {{"idcardImg1", "idcardImg2", "idCardUrls"}, {"licensea1", "licensea2", "licenseaUrls"},
                    {"licenseb1", "licenseb2", "licensebUrls"}};
            for (String[] p : pairs) {
                JsonArray urls = new JsonArray();
                for (int i = 0; i < 2; i++) if (c.has(p[i])) urls.add(image(c.db, c.s(p[i])));
                if (urls.size() > 0) e.add(p[2], urls);
            }
            e.addProperty("statusCheck", 1);  // certified: there is no reviewer here, a submission is accepted
            c.db.add("docAuth", obj("time", now(), "_owner", c.uid()));
        };
        on("docInfoAuth", auth);
        on("doctorInfoAuth", auth);
        on("doctorUpdate", c -> {
            JsonObject e = expert(c);
            for (Map.Entry<String, JsonElement> x : c.req.entrySet()) {
                String k = x.getKey();
                if (k.equals("userId") || k.equals("statusAudit") || k.equals("statusCheck") || k.equals("authorId") || k.equals("expertStatObj")) continue;
                if (present(x.getValue())) e.add(k, x.getValue());
            }
            JsonObject dept = c.db.get("dict", num(e, "department"));
            if (dept != null) e.addProperty("departmentName", str(dept, "dictName"));
            if (c.has("photoUrl")) c.user.addProperty("photoUrl", c.s("photoUrl"));
            for (String k : new String[]{"userName", "nickName", "titlesName", "departmentName", "officeTypeName"}) if (e.has(k)) c.user.add(k, e.get(k));
        });
        on("doctorNotice", c -> expert(c).addProperty("notice", c.s("notice")));
        on("goodsSnapContrl", c -> {
            JsonObject e = expert(c);
            JsonObject snap = c.db.first("snap", s -> eq(s, "drId", c.uid()) && eq(s, "goodsType", 2000104L));
            if (snap == null) {
                snap = c.db.add("snap", obj("drId", c.uid(), "goodsType", 2000104L, "goodsTypeName", "图文咨询", "snapName", "在线咨询",
                        "orgId", num(e, "orgId"), "price", "0.00", "status", 0));
            }
            long type = c.l("type");
            if (type == 1) {
                if (c.d("price") < 0) throw new Fail("请输入正确的价格");
                snap.addProperty("price", String.format("%.2f", c.d("price")));
                snap.addProperty("status", 1);
            } else if (type == 2) {
                snap.addProperty("status", 0);
            }
            c.put("status", num(snap, "status"));
            c.put("price", str(snap, "price"));
        });
        on("servInfoContrl", c -> {
            JsonObject e = expert(c);
            long ctl = c.l("contrlType");
            JsonObject s = c.l("servId") == 0 ? null : c.db.get("serv", c.l("servId"));
            if (s != null && !eq(s, "acceptId", c.uid())) throw new Fail("服务包不存在");
            if (ctl == 1 || ctl == 2) {
                if (s == null) s = c.db.add("serv", obj("acceptId", c.uid(), "orgId", num(e, "orgId"), "deptId", num(e, "deptId"), "status", 0,
                        "servType", 2009101L));  // a doctor's own package is a personal service
                for (Map.Entry<String, JsonElement> x : c.req.entrySet()) {
                    String k = x.getKey();
                    if (List.of("servId", "acceptId", "status", "contrlType", "orgObj", "basUserObj").contains(k)) continue;
                    s.add(k, x.getValue());
                }
                if (c.has("servImgUrl")) s.addProperty("servImgUrl", image(c.db, c.s("servImgUrl")));
                JsonObject type = c.db.get("dict", num(s, "ptId"));  // the package type (dict 1024) the doctor chose
                if (type != null) s.addProperty("ptName", str(type, "dictName"));
            } else {
                if (s == null) throw new Fail("服务包不存在");
                s.addProperty("status", ctl == 3 ? 1 : 0);
            }
            c.put("servId", num(s, "servId"));
        });
        // ---- appointments ----
        on("subscribedocquery", c -> {
            JsonObject set = c.db.first("appoint", a -> eq(a, "_setOf", c.uid()));
            c.put("setList", set == null ? new JsonArray() : set.get("setList"));
            c.put("status", set == null ? 0 : num(set, "status"));
        });
        on("subscribedocset", c -> {
            JsonObject set = appointSet(c);
            set.add("setList", c.a("setList"));
            set.addProperty("status", c.l("status"));
        });
        on("subscribedocstatus", c -> appointSet(c).addProperty("status", c.l("status")));
        on("docOderList", c -> {
            String status = c.s("status"), day = c.s("subscribe_day");
            List<JsonObject> out = c.db.find("appoint", a -> !a.has("_setOf") && eq(a, "_drId", c.uid())
                    && (status == null || "-1".equals(status) || status.contains(String.valueOf(num(a, "status"))))
                    && (day == null || String.valueOf(str(a, "subscribe_day")).startsWith(ApiSign.norm(day))));
            c.page("docOderList", newest(out, "subscribe_day"));
        });
        on("subscribeRecordsAdd", c -> {
            JsonObject a = c.db.get("appoint", c.l("orderid"));
            if (a == null || !eq(a, "_drId", c.uid())) throw new Fail("预约不存在");
            JsonObject rec = c.db.add("medical", c.copy("imgList"));
            rec.add("imgList", images(c.db, c.a("imgList")));
            rec.addProperty("_owner", c.uid());
            a.addProperty("status", 2);  // 2 = complete (0 unconfirmed, 1 appointed, 3 expired)
        });
        // ---- follow-up visits ----
        on("userVisitingList", c -> {
            long who = c.l("userId") == 0 ? c.uid() : c.l("userId");
            c.page("dataList", newest(c.db.find("visit", v -> eq(v, "_userId", who) && (who == c.uid() || eq(v, "_drId", c.uid()))), "visitTime"),
                    v -> visitView(c.db, v));
        });
        on("visitingUserList", c -> {
            String day = c.s("date") == null ? null : ApiSign.norm(c.s("date"));
            List<JsonObject> out = c.db.find("visit", v -> eq(v, "_drId", c.uid()) && (day == null
                    || c.db.first("visitLog", l -> eq(l, "_visitId", num(v, "visitId")) && String.valueOf(str(l, "planTime")).startsWith(day)) != null));
            c.page("dataList", out, v -> visitView(c.db, v));
        });
        on("visitLogCensusByDate", c -> {
            long dr = c.l("drId") == 0 ? c.uid() : c.l("drId");
            TreeSet<String> days = new TreeSet<>();
            for (JsonObject v : c.db.find("visit", v -> eq(v, "_drId", dr)))
                for (JsonObject l : c.db.find("visitLog", l -> eq(l, "_visitId", num(v, "visitId"))))
                    if (present(l.get("planTime"))) days.add(str(l, "planTime").substring(0, 10));
            c.put("dataList", new ArrayList<>(days));
        });
        on("visitLogList", c -> c.put("dataList", sorted(c.db.find("visitLog", l -> eq(l, "_visitId", num(visit(c), "visitId"))),
                Comparator.comparing(l -> String.valueOf(str(l, "planTime"))))));
        on("visitDel", c -> {
            JsonObject v = visit(c);
            if (!eq(v, "_drId", c.uid())) throw new Fail("仅医生可以删除随访");
            for (JsonObject l : c.db.find("visitLog", l -> eq(l, "_visitId", num(v, "visitId")))) c.db.remove(l);
            c.db.remove(v);
        });
        on("visitUpdate", c -> {
            JsonObject v = visit(c);
            if (c.has("visitName")) v.addProperty("visitName", c.s("visitName"));
            if (c.has("visitTime")) v.addProperty("visitTime", c.s("visitTime"));
            for (JsonObject item : list(c.a("itemList"))) {
                JsonObject l = num(item, "logId") == 0 ? null : c.db.get("visitLog", num(item, "logId"));
                if (l == null) l = c.db.add("visitLog", obj("_visitId", num(v, "visitId")));
                for (Map.Entry<String, JsonElement> x : item.entrySet()) if (!x.getKey().equals("logId")) l.add(x.getKey(), x.getValue());
                if (l.has("planTime")) l.addProperty("planTime", dateTime(str(l, "planTime")));
                if (present(item.get("exeTime")) && num(l, "exeUser") == 0) l.addProperty("exeUser", c.uid());
            }
        });
        // ---- follow-up templates ----
        on("tempList", c -> {
            long who = c.l("userId");
            String key = c.s("key");
            List<JsonObject> out = c.db.find("temp", t -> (who != 0 ? eq(t, "_owner", who) : !t.has("_owner") || eq(t, "shareType", 1))
                    && contains(t, key, "title", "remark"));
            c.page("dataList", out, t -> tempView(c.db, t, key));
        });
        on("tempItemList", c -> c.put("dataList", tempItems(temp(c, false))));
        on("tempAddStatus", c -> {
            JsonObject t = temp(c, false);
            boolean mine = eq(t, "_owner", c.uid()) || c.db.first("temp", x -> eq(x, "_owner", c.uid()) && eq(x, "tempUpId", num(t, "tempId"))) != null;
            c.put("status", mine ? 1 : 0);
        });
        on("tempCopy", c -> {
            JsonObject t = temp(c, false);
            expert(c);
            JsonObject copy = t.deepCopy();
            copy.remove("tempId");
            copy.addProperty("tempUpId", num(t, "tempId"));
            copy.addProperty("shareType", 0);
            copy.addProperty("numChoose", 0);
            copy.addProperty("_owner", c.uid());
            c.db.add("temp", copy);
            t.addProperty("numChoose", num(t, "numChoose") + 1);
        });
        on("tempDel", c -> c.db.remove(temp(c, true)));
        H saveTemp = c -> {
            expert(c);
            JsonObject t = c.l("tempId") == 0 ? c.db.add("temp", obj("tempUpId", 0, "numChoose", 0, "_owner", c.uid())) : temp(c, true);
            t.addProperty("title", ApiAccount.required(c.s("title")));
            t.addProperty("shareType", c.l("shareType"));
            t.addProperty("orgId", c.l("orgId"));
            t.add("itemList", c.a("itemList"));
            c.put("tempId", num(t, "tempId"));
        };
        on("tempAdd", saveTemp);
        on("tempUpdate", saveTemp);
        on("visitAdd", c -> {
            expert(c);
            JsonObject patient = user(c.db, c.l("userId"));
            if (patient == null) throw new Fail("患者不存在");
            String start = c.s("visitTime") == null ? today() : c.s("visitTime");
            JsonObject v = c.db.add("visit", obj("tempId", c.l("tempId"), "visitName", ApiAccount.required(c.s("visitName")),
                    "visitTime", start, "isRemind", c.l("isRemind"), "_drId", c.uid(), "_userId", num(patient, "userId")));
            java.util.Date d0;
            try {
                d0 = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).parse(start.substring(0, Math.min(10, start.length())));
            } catch (java.text.ParseException e) {
                throw new Fail("随访日期格式不正确");
            }
            for (JsonObject item : list(c.a("itemList"))) {
                String plan = fmt(new java.util.Date(d0.getTime() + num(item, "numDay") * 86400000L), "yyyy-MM-dd") + " 09:00:00";
                c.db.add("visitLog", obj("itemName", str(item, "itemName"), "desp", str(item, "desp"), "numDay", num(item, "numDay"),
                        "planTime", plan, "planUser", c.uid(), "planVisitType", num(item, "visitType"),
                        "planVisitTypeName", str(item, "visitTypeName"), "_visitId", num(v, "visitId")));
            }
        });
        // ---- health plans ----
        open("planTypeList", c -> c.put("dataList", sorted(c.db.find("planType", t -> c.l("orgId") == 0 || eq(t, "orgId", 0) || eq(t, "orgId", c.l("orgId"))),
                Comparator.comparingLong(t -> num(t, "sort")))));
        open("planList", c -> {
            long tp = c.l("tpId"), org = c.l("orgId"), ok = c.l("isOk");
            String key = c.s("key");
            List<Long> myOrgs = new ArrayList<>();
            if (c.l("isUserOrg") == 1 && c.user != null)
                for (JsonObject f : c.db.find("fav", f -> eq(f, "_owner", c.uid()) && eq(f, "opType", ApiHome.FOLLOW) && eq(f, "busiType", ApiHome.T_ORG) && eq(f, "status", 1)))
                    myOrgs.add(num(f, "busiId"));
            List<JsonObject> out = c.db.find("plan", p -> (tp == 0 || eq(p, "tpId", tp)) && (org == 0 || eq(p, "orgId", org))
                    && (myOrgs.isEmpty() || myOrgs.contains(num(p, "orgId"))) && (ok != 1 || eq(p, "isOk", 1))
                    && contains(p, key, "planName", "planDesp"));
            if (c.l("sortType") == 1) out = sorted(out, Comparator.comparingLong((JsonObject p) -> -joiners(c.db, num(p, "planId"))));
            c.page("dataList", out, p -> planView(c.db, p, c.uid()));
        });
        open("planInfoGet", c -> {
            JsonObject p = c.db.get("plan", c.l("planId"));
            if (p == null) throw new Fail("计划不存在");
            c.put("planObj", planView(c.db, p, c.l("userId") == 0 ? c.uid() : c.l("userId")));
        });
        open("planItemList", c -> {
            long plan = c.l("planId"), who = c.l("userId") == 0 ? c.uid() : c.l("userId");
            for (Map.Entry<String, JsonElement> e : c.req.entrySet()) {  // (planId, userId) told apart by what they name
                long v = num(e.getValue());
                if (c.db.get("plan", v) != null) plan = v;
                else if (user(c.db, v) != null) who = v;
            }
            c.put("dataList", planItems(c.db, plan, who));
        });
        on("planOp", c -> {
            JsonObject p = c.db.get("plan", c.l("planId"));
            if (p == null) throw new Fail("计划不存在");
            long planId = num(p, "planId"), op = c.l("opType");
            JsonObject up = c.db.first("userPlan", x -> eq(x, "planId", planId) && eq(x, "userId", c.uid()));
            if (op == 1) {
                if (up == null) up = c.db.add("userPlan", obj("planId", planId, "userId", c.uid()));
                up.addProperty("status", 0);
                up.addProperty("timeCreate", now());
                if (c.l("drId") != 0) up.addProperty("drId", c.l("drId"));
                for (JsonObject l : c.db.find("planLog", l -> eq(l, "planId", planId) && eq(l, "userId", c.uid()))) c.db.remove(l);
            } else if (op == 2) {
                if (up != null) c.db.remove(up);
                for (JsonObject l : c.db.find("planLog", l -> eq(l, "planId", planId) && eq(l, "userId", c.uid()))) c.db.remove(l);
            } else if (op == 3) {
                if (up == null) throw new Fail("请先加入计划");
                long item = c.l("itemId");
                if (c.db.first("planLog", l -> eq(l, "planId", planId) && eq(l, "userId", c.uid()) && eq(l, "itemId", item)) == null)
                    c.db.add("planLog", obj("planId", planId, "userId", c.uid(), "itemId", item, "timeCreate", now()));
                boolean all = planItems(c.db, planId, c.uid()).stream().allMatch(i -> eq(i, "status", 1));
                if (all) up.addProperty("status", 1);
            }
        });
        on("userPlanList", c -> {
            long who = c.l("userId") == 0 ? c.uid() : c.l("userId"), status = c.has("status") ? c.l("status") : -1;
            boolean bySend = c.has("isDocSend") && c.req.get("isDocSend").getAsBoolean();
            List<JsonObject> ups = newest(c.db.find("userPlan", x -> eq(x, "userId", who) && (status == -1 || eq(x, "status", status))
                    && (!bySend || eq(x, "drId", c.uid()))), "timeCreate");
            List<JsonObject> plans = new ArrayList<>();
            for (JsonObject up : ups) if (c.db.get("plan", num(up, "planId")) != null) plans.add(c.db.get("plan", num(up, "planId")));
            c.page("dataList", plans, p -> planView(c.db, p, who));
        });
        on("planUserList", c -> {
            String key = c.s("key");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject up : c.db.find("userPlan", x -> eq(x, "drId", c.uid()))) {
                JsonObject u = user(c.db, num(up, "userId")), p = c.db.get("plan", num(up, "planId"));
                if (u == null || p == null || !(contains(u, key, "userName", "nickName", "mobile") || contains(p, key, "planName"))) continue;
                out.add(obj("planId", num(p, "planId"), "planName", str(p, "planName"), "basUserObj", pubUser(u)));
            }
            c.page("dataList", out);
        });
    }

    /** Seed appointments carry their day as _inDays from the start (a booking is always about the coming days). */
    static void afterSeed(Store db) {
        for (JsonObject a : db.find("appoint", a -> a.has("_inDays"))) {
            a.addProperty("subscribe_day", fmt(new java.util.Date(System.currentTimeMillis() + num(a, "_inDays") * 86400000L), "yyyy-MM-dd"));
            a.addProperty("createTime", now());
        }
    }

    static JsonObject expert(Api.Call c) {
        if (!isDoctor(c.user)) throw new Fail("仅医生账号可以操作");
        return c.user.getAsJsonObject("expertObj");
    }

    static JsonObject temp(Api.Call c, boolean mine) {
        JsonObject t = c.db.get("temp", c.l("tempId"));
        if (t == null || mine && !eq(t, "_owner", c.uid())) throw new Fail("模板不存在");
        return t;
    }

    static JsonObject tempView(Store db, JsonObject t, String key) {
        JsonObject v = t.deepCopy();
        v.remove("itemList");
        JsonObject owner = user(db, num(t, "_owner"));
        if (owner != null) v.add("userObj", pubUser(owner));
        if (key != null) v.addProperty("keyResult", str(t, "title"));
        return v;
    }

    /** A template's items as TempDetail (ids and order numbers filled in). */
    static JsonArray tempItems(JsonObject t) {
        JsonArray out = new JsonArray();
        int index = 0;
        for (JsonObject item : list(t.getAsJsonArray("itemList"))) {
            JsonObject v = item.deepCopy();
            v.addProperty("tempId", num(t, "tempId"));
            v.addProperty("itemIndex", ++index);
            if (num(v, "itemId") == 0) v.addProperty("itemId", num(t, "tempId") * 100 + index);
            out.add(v);
        }
        return out;
    }

    static JsonObject appointSet(Api.Call c) {
        expert(c);
        JsonObject set = c.db.first("appoint", a -> eq(a, "_setOf", c.uid()));
        return set != null ? set : c.db.add("appoint", obj("_setOf", c.uid(), "status", 0, "setList", new JsonArray()));
    }

    static JsonObject visit(Api.Call c) {
        JsonObject v = c.db.get("visit", c.l("visitId", "id"));
        if (v == null || !(eq(v, "_drId", c.uid()) || eq(v, "_userId", c.uid()))) throw new Fail("随访不存在");
        return v;
    }

    static JsonObject visitView(Store db, JsonObject v) {
        JsonObject out = v.deepCopy();
        List<JsonObject> logs = db.find("visitLog", l -> eq(l, "_visitId", num(v, "visitId")));
        long done = logs.stream().filter(l -> present(l.get("exeTime"))).count();
        out.addProperty("percent", logs.isEmpty() ? 0 : 100 * done / logs.size());
        out.add("userObj", pubUser(user(db, num(v, "_userId"))));
        out.addProperty("drName", name(user(db, num(v, "_drId"))));
        out.addProperty("numUser", 1);
        out.addProperty("status", logs.size() > 0 && done == logs.size() ? 1 : 0);
        return out;
    }

    static long joiners(Store db, long planId) {
        return db.find("userPlan", x -> eq(x, "planId", planId)).size();
    }

    /** PlanInfo for a user: isAdd, the user's status (0 going, 1 finished), the plan's planStatus (1 on shelf, 2 off), members and items. */
    static JsonObject planView(Store db, JsonObject p, long uid) {
        JsonObject v = p.deepCopy();
        long id = num(p, "planId");
        JsonObject up = db.first("userPlan", x -> eq(x, "planId", id) && eq(x, "userId", uid));
        v.addProperty("isAdd", up == null ? 0 : 1);
        v.addProperty("status", up == null ? 0 : num(up, "status"));
        if (!p.has("planStatus")) v.addProperty("planStatus", 1);
        v.addProperty("userNum", joiners(db, id));
        v.addProperty("numItem", db.find("planItem", i -> eq(i, "planId", id)).size());
        JsonObject org = db.get("org", num(p, "orgId"));
        if (org != null) v.addProperty("orgNames", str(org, "orgNames"));
        return v;
    }

    static List<JsonObject> planItems(Store db, long planId, long uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : sorted(db.find("planItem", i -> eq(i, "planId", planId)), Comparator.comparingLong(i -> num(i, "sort")))) {
            JsonObject v = i.deepCopy();
            JsonObject log = db.first("planLog", l -> eq(l, "planId", planId) && eq(l, "userId", uid) && eq(l, "itemId", num(i, "itemId")));
            v.addProperty("status", log == null ? 0 : 1);
            if (log != null) v.addProperty("timeCreate", str(log, "timeCreate"));
            JsonObject p = db.get("plan", planId);
            v.addProperty("planName", str(p, "planName"));
            out.add(v);
        }
        return out;
    }

    /** The plans a user has joined (status -1 = any). */
    static List<JsonObject> joinedPlans(Store db, long uid, long notStatus) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject up : db.find("userPlan", x -> eq(x, "userId", uid) && !eq(x, "status", notStatus))) {
            JsonObject p = db.get("plan", num(up, "planId"));
            if (p != null) out.add(planView(db, p, uid));
        }
        return out;
    }
}
