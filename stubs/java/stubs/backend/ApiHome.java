// Part of the backend stand-in: home and discovery (ads, favourites and follows, dictionaries, areas,
// diseases, organisations and departments, doctors, service packages, evaluations, search) and the news
// portal (tabs, lists, stats, comments, health numbers).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.backend.Api.*;

/**
 * Registers handlers that answer home, discovery and news requests from records in the call's
 * store (c.db), each reading request fields through the call and writing its reply with put or
 * page. Follows, collections, likes, dislikes and views are all rows of the "fav" table, keyed by
 * owner, operation code, business type code and business id and carrying a status. busiLog and
 * newsStat write these rows, while fav() and count() read them back as the caller's own state and
 * as totals over rows with status 1. The view helpers deep-copy a stored record and add such
 * derived fields, so shaping a reply leaves the stored record unchanged. nearest() keeps items
 * whose org lies in the requested region, falling back to every item that has an org when none
 * match, and orders them by great-circle distance only when a latitude or longitude is given.
 */
final class ApiHome {

    static final long COLLECT = 1014101L, FOLLOW = 1014102L, LIKE = 1013101L, DISLIKE = 1013102L, VIEW = 1013103L;
    /** T_NEWS: a news item collected; T_NEWS_LOG: a news item in the op log (views, likes: opTable 2, NewsDetailPresenter). */
    static final long T_ORG = 1000100103L, T_AUTHOR = 1000100104L, T_DOCTOR = 1000100105L, T_NEWS = 1000100106L,
            T_NEWS_LOG = 1000100108L, T_COMMENT = 1000100111L;

    static void register() {
        open("orgAdvList", c -> c.put("advList", c.db.find("adv", a -> eq(a, "orgId", c.l("orgId")))));
        open("dictList", c -> {
            long type = c.l("dictType"), up = c.l("upId");
            List<JsonObject> out = c.db.find("dict", d -> (type == 0 || eq(d, "dictType", type)) && (up == 0 || eq(d, "upId", up)));
            c.put("dictList", sorted(out, Comparator.comparingLong(d -> num(d, "sort"))));
        });
        open("areaList", c -> c.put("dataList", c.db.all("area")));
        open("diseaseList", c -> c.put("dataList", c.db.all("sick")));
        open("orgDeptGet", c -> {
            Map<Long, JsonObject> depts = new LinkedHashMap<>();
            for (JsonObject u : doctors(c.db)) {
                JsonObject e = u.getAsJsonObject("expertObj");
                if (c.l("orgId") != 0 && !eq(e, "orgId", c.l("orgId"))) continue;
                JsonObject d = c.db.get("dict", num(e, "department"));
                if (d == null) continue;
                JsonObject up = c.db.get("dict", num(d, "upId"));
                if (up != null) depts.put(num(up, "dictId"), up);
                depts.put(num(d, "dictId"), d);
            }
            c.put("dataList", new ArrayList<>(depts.values()));
        });
        on("myFavList", c -> {
            long op = 0, type = 0;
            for (Map.Entry<String, JsonElement> e : c.req.entrySet()) {  // (opType, busiType): told apart by their codes
                long v = num(e.getValue());
                if (v / 10 == 101410 || v / 10 == 101310) op = v;
                else if (v / 100 == 10001001) type = v;
            }
            long opType = op, busiType = type;
            List<JsonObject> favs = c.db.find("fav", f -> eq(f, "_owner", c.uid()) && eq(f, "status", 1) && !eq(f, "opType", VIEW)
                    && (opType == 0 || eq(f, "opType", opType)) && (busiType == 0 || eq(f, "busiType", busiType)));
            JsonArray orgs = new JsonArray(), doctors = new JsonArray(), authors = new JsonArray(), news = new JsonArray();
            for (JsonObject f : newest(favs, "timeCreate")) {
                long id = num(f, "busiId"), t = num(f, "busiType");
                if (t == T_ORG && c.db.get("org", id) != null) orgs.add(orgView(c, c.db.get("org", id)));
                if (t == T_DOCTOR && isDoctor(user(c.db, id))) doctors.add(doctorView(c, user(c.db, id)));
                if (t == T_AUTHOR && c.db.get("author", id) != null) {
                    authors.add(authorView(c, c.db.get("author", id)));
                    doctors.add(authorAsExpert(c, c.db.get("author", id)));  // the follows' health-number tab lists expertList
                }
                if (t == T_NEWS && c.db.get("news", id) != null) news.add(newsView(c, c.db.get("news", id)));
            }
            c.put("orgList", orgs);
            c.put("expertList", doctors);
            c.put("newsAuthorList", authors);
            c.put("newsList", news);
        });
        on("busiLog", c -> {
            long op = c.l("opType"), type = c.l("busiType"), id = c.l("busiId"), status = c.l("status");
            JsonObject f = c.db.first("fav", x -> eq(x, "_owner", c.uid()) && eq(x, "opType", op) && eq(x, "busiType", type) && eq(x, "busiId", id));
            if (f == null) {
                f = c.db.add("fav", obj("_owner", c.uid(), "opType", op, "busiType", type, "busiId", id, "favType", op,
                        "opTable", c.l("opTable")));
            }
            f.addProperty("status", op == VIEW ? 1 : status);
            f.addProperty("timeCreate", now());
            if (op == LIKE && type == T_COMMENT) {
                JsonObject cm = c.db.get("comment", id);
                if (cm != null) cm.addProperty("numGood", count(c.db, LIKE, T_COMMENT, id));
            }
            c.put("currentStatus", num(f, "status"));
        });
        open("homeSearch", c -> {
            String key = c.s("key", "searchKey", "keyword");
            if (key == null || key.isEmpty()) throw new Fail("请输入关键字");
            List<JsonElement> orgs = new ArrayList<>(), docs = new ArrayList<>(), authors = new ArrayList<>(), news = new ArrayList<>();
            for (JsonObject o : c.db.all("org")) if (contains(o, key, "orgNames", "desp", "address")) orgs.add(orgView(c, o));
            for (JsonObject u : doctors(c.db)) {
                if (contains(u.getAsJsonObject("expertObj"), key, "userName", "orgNames", "departmentName", "despSkill", "officeTypeName"))
                    docs.add(doctorView(c, u));
            }
            for (JsonObject a : c.db.all("author")) if (contains(a, key, "authorName", "desp")) authors.add(authorView(c, a));
            for (JsonObject n : c.db.all("news")) if (contains(n, key, "title", "titleSub")) news.add(newsView(c, n));
            c.put("orgList", orgs);
            c.put("doctorList", docs);
            c.put("newsAuthorList", authors);
            c.put("newsList", news);
        });
        open("doctorList", c -> {
            long org = c.l("orgId"), dept = c.l("deptId"), sick = c.l("diseaseId"), reg = c.l("regCode"), serv = c.l("serviceType");
            String name = c.s("drName", "key");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : doctors(c.db)) {
                JsonObject e = u.getAsJsonObject("expertObj");
                if (org != 0 && !eq(e, "orgId", org)) continue;
                if (dept != 0 && !eq(e, "department", dept) && !eq(c.db.get("dict", num(e, "department")), "upId", dept)) continue;
                if (name != null && !contains(e, name, "userName", "nickName")) continue;
                if (reg != 0 && !inArea(c.db, c.db.get("org", num(e, "orgId")), reg)) continue;
                if (sick != 0 && !hasDisease(e, sick)) continue;
                if (serv != 0 && c.db.first("serv", s -> eq(s, "acceptId", num(u, "userId")) && eq(s, "servType", serv)) == null
                        && c.db.first("snap", s -> eq(s, "drId", num(u, "userId")) && eq(s, "goodsType", serv)) == null) continue;
                out.add(u);
            }
            if (c.l("sortType") != 0) out = sorted(out, Comparator.comparingLong((JsonObject u) -> -consults(c.db, num(u, "userId"))));
            c.page("expertList", out, u -> doctorView(c, u));
        });
        open("expertDetailGet", c -> {
            JsonArray list = new JsonArray();
            for (long id : ids(c.a("userIds", "userId"))) if (isDoctor(user(c.db, id))) list.add(doctorView(c, user(c.db, id)));
            c.put("expertList", list);
        });
        open("recommendDoctorList", c -> {
            List<JsonObject> docs = nearest(c, doctors(c.db), u -> c.db.get("org", num(u.getAsJsonObject("expertObj"), "orgId")));
            JsonArray out = new JsonArray();
            for (JsonObject u : docs) out.add(doctorView(c, u));
            c.put("dataList", out);
        });
        open("inquiryDoctorList", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject s : c.db.find("snap", s -> eq(s, "goodsType", 2000104L) && eq(s, "status", 1))) {
                JsonObject u = user(c.db, num(s, "drId"));
                if (u != null) out.add(obj("status", 1, "userObj", pubUser(u)));
            }
            c.put("dataList", out);
        });
        open("nearbyOrgList", c -> c.page("dataList", nearest(c, c.db.all("org"), o -> o), o -> orgView(c, o)));
        open("orgSearch", c -> {
            String key = c.s("key");
            long type = c.l("orgType"), reg = c.l("regCode");
            c.page("orgList", c.db.find("org", o -> contains(o, key, "orgNames", "address", "desp")
                    && (type == 0 || eq(o, "orgType", type)) && (reg == 0 || inArea(c.db, o, reg))), o -> orgView(c, o));
            c.put("dataList", c.out.get("orgList"));
        });
        open("orgDataCount", c -> {
            long org = c.l("orgId");
            c.put("numDr", doctors(c.db).stream().filter(u -> eq(u.getAsJsonObject("expertObj"), "orgId", org)).count());
            c.put("numNews", c.db.find("news", n -> eq(n, "orgId", org)).size());
            c.put("numServ", c.db.find("serv", s -> eq(s, "orgId", org) && eq(s, "status", 1)).size());
        });
        open("newsAuthorOrgGet", c -> {
            JsonObject org = c.db.get("org", c.l("orgId"));
            if (org == null && c.s("orgIdEncrypt") != null) org = c.db.first("org", o -> c.s("orgIdEncrypt").equals(str(o, "orgIdEncrypt")));
            JsonObject author = c.db.get("author", c.l("authorId"));
            if (org != null) {
                c.put("orgObj", orgView(c, org));
                c.put("isFav", fav(c, FOLLOW, T_ORG, num(org, "orgId")));
            }
            if (author != null) {
                c.put("authorObj", authorView(c, author));
                c.put("isFav", fav(c, FOLLOW, T_AUTHOR, num(author, "authorId")));
            }
            if (org == null && author == null) throw new Fail("健康号不存在");
        });
        open("deptList", c -> c.put("dataList", deptViews(c, c.db.find("dept", d -> eq(d, "orgId", c.l("orgId"))))));
        open("deptGet", c -> {
            JsonObject d = c.db.get("dept", c.l("deptId"));
            if (d == null) throw new Fail("科室不存在");
            c.put("deptObj", deptViews(c, List.of(d)).get(0));
        });
        open("servInfoList", c -> {
            long accept = c.l("acceptId"), org = c.l("orgId");
            boolean drafts = c.l("ishowDraft") == 1 && accept == c.uid();
            String key = c.s("key");
            c.page("dataList", c.db.find("serv", s -> (accept == 0 || eq(s, "acceptId", accept)) && (org == 0 || eq(s, "orgId", org))
                    && contains(s, key, "servName", "tags", "desp")
                    && (eq(s, "status", 1) || drafts)), s -> servView(c, s));
        });
        open("servInfoGet", c -> {
            JsonObject s = c.db.get("serv", c.l("servId"));
            if (s == null) throw new Fail("服务包不存在");
            c.put("servObj", servView(c, s));
            List<JsonObject> evas = c.db.find("eva", e -> eq(e, "servId", num(s, "servId")));
            c.put("evaList", evas.subList(0, Math.min(2, evas.size())));
            c.put("evaTotal", evas.size());
        });
        open("serviceList", c -> {
            long org = c.l("orgId"), dr = c.l("drId", "userId"), goods = c.l("goodsType");
            JsonArray out = new JsonArray();
            for (JsonObject s : c.db.find("snap", s -> (dr == 0 || eq(s, "drId", dr)) && (org == 0 || eq(s, "orgId", org))
                    && (goods == 0 || eq(s, "goodsType", goods)) && eq(s, "status", 1))) {
                JsonObject v = s.deepCopy();
                v.add("acceptUserObj", pubUser(user(c.db, num(s, "drId"))));
                out.add(v);
            }
            c.put("goodsSnapList", out);
        });
        open("evaList", c -> evaPage(c, c.db.find("eva", e -> eq(e, "userTo", c.l("userTo")))));
        open("servEvaList", c -> evaPage(c, c.db.find("eva", e -> eq(e, "servId", c.l("servId")))));
        open("drawList", c -> {
            long dr = c.l("acceptId", "drId", "userId", "userTo");
            Map<Long, Integer> counts = new LinkedHashMap<>();
            for (JsonObject d : c.db.find("draw", d -> eq(d, "_drId", dr))) counts.merge(num(d, "_drawType"), 1, Integer::sum);
            JsonArray out = new JsonArray();
            for (Map.Entry<Long, Integer> e : counts.entrySet()) {
                out.add(obj("drawType", e.getKey(), "drawTypeName", str(c.db.get("dict", e.getKey()), "dictName"), "num", e.getValue()));
            }
            c.put("drawList", out);
        });
        open("drawDetList", c -> {
            long busi = c.l("busiId", "id", "orderId", "perId");
            JsonArray names = new JsonArray();
            for (JsonObject d : c.db.find("draw", d -> eq(d, "_busiId", busi))) names.add(str(c.db.get("dict", num(d, "_drawType")), "dictName"));
            c.put("drawTypeList", names);
        });
        // ---- news portal ----
        open("newsTabList", c -> {
            long cat = c.l("categoryId", "tpId", "tabId", "orgId", "authorId");
            List<JsonObject> tabs = c.db.find("tab", t -> eq(t, "categoryId", cat) || cat != 0 && eq(t, "orgId", cat));
            if (tabs.isEmpty()) tabs = c.db.find("tab", t -> eq(t, "categoryId", 0));
            c.put("newsTabList", sorted(tabs, Comparator.comparingLong(t -> num(t, "sort"))));
        });
        open("newsList", c -> {
            long tp = c.l("tpId"), author = c.l("authorId"), org = c.l("orgId");
            String key = c.s("searchKey", "key"), style = c.s("newsStyle");
            JsonObject tab = c.db.get("tab", tp);
            boolean focus = tab != null && tab.has("focus") && tab.get("focus").getAsBoolean();
            List<JsonObject> out = c.db.find("news", n -> (tp == 0 || focus || eq(n, "tpId", tp))
                    && (!focus || fav(c, FOLLOW, T_AUTHOR, num(n, "authorId")) == 1)
                    && (author == 0 || eq(n, "authorId", author)) && (org == 0 || eq(n, "orgId", org))
                    && contains(n, key, "title", "titleSub", "srcName")
                    && (style == null || "0".equals(style) || style.equals(str(n, "newsStyle"))));
            c.page("newsList", newest(out, "pubTime"), n -> newsView(c, n));
        });
        open("newsInfoGet", c -> {
            JsonObject n = c.db.get("news", c.l("newsId", "busiId", "id"));
            if (n == null) throw new Fail("资讯不存在");
            c.put("newsObj", newsView(c, n));
        });
        open("newsStat", c -> {
            long id = c.l("newsId", "busiId", "id");
            JsonObject n = c.db.get("news", id);
            if (n == null) throw new Fail("资讯不存在");
            if (c.user != null) {  // opening the detail counts as a view
                JsonObject f = c.db.first("fav", x -> eq(x, "_owner", c.uid()) && eq(x, "opType", VIEW) && eq(x, "busiId", id));
                if (f == null) c.db.add("fav", obj("_owner", c.uid(), "opType", VIEW, "busiType", T_NEWS_LOG, "busiId", id, "status", 1, "timeCreate", now()));
            }
            c.put("numView", num(n, "numView") + count(c.db, VIEW, T_NEWS_LOG, id));
            c.put("numGood", count(c.db, LIKE, T_NEWS_LOG, id));
            c.put("numBad", count(c.db, DISLIKE, T_NEWS_LOG, id));
            c.put("isFav", fav(c, COLLECT, T_NEWS, id));
            c.put("status", fav(c, FOLLOW, T_AUTHOR, num(n, "authorId")));
            JsonArray authors = new JsonArray();
            JsonObject a = c.db.get("author", num(n, "authorId"));
            if (a != null) authors.add(authorView(c, a));
            c.put("authorList", authors);
            JsonArray related = new JsonArray();
            for (JsonObject r : c.db.find("news", r -> r != n && (eq(r, "tpId", num(n, "tpId")) || eq(r, "authorId", num(n, "authorId")))))
                if (related.size() < 3) related.add(newsView(c, r));
            c.put("newsList", related);
        });
        open("commentList", c -> {
            long id = c.l("busiId", "newsId");
            c.page("commentList", newest(c.db.find("comment", m -> eq(m, "busiId", id)), "timeCreate"), m -> {
                JsonObject v = m.deepCopy();
                v.addProperty("fabulous", fav(c, LIKE, T_COMMENT, num(m, "commentId")) == 1);
                return v;
            });
        });
        open("newsAuthorSearch", c -> {
            String key = c.s("key", "searchKey");
            long type = c.l("type", "authorType");
            c.page("newsAuthorList", c.db.find("author", a -> contains(a, key, "authorName", "desp", "userName")
                    && (type == 0 || eq(a, "authorType", type))), a -> authorView(c, a));
        });
        open("hotSearchKeysGet", c -> {
            JsonObject cfg = c.db.first("config", x -> true);
            c.put("keys", cfg == null ? new JsonArray() : cfg.get("hotKeys"));
        });
        on("doctorBindAuthor", c -> {
            JsonObject doc = c.me();
            if (!isDoctor(doc)) throw new Fail("仅医生可绑定健康号");
            JsonObject e = doc.getAsJsonObject("expertObj");
            if (c.l("type") == 1) {
                String code = c.s("account"), pwd = c.s("password");  // the health number's account and password (as computeSignature)
                JsonObject a = c.db.first("author", x -> code != null && (code.equals(str(x, "_code")) || code.equals(str(x, "_mobile"))));
                if (a == null || pwd == null || !pwd.equals(pwdSignature(String.valueOf(str(a, "_password"))))) throw new Fail("健康号账号或密码不正确");
                if (num(a, "userId") != 0 && num(a, "userId") != c.uid()) throw new Fail("该健康号已被绑定");
                a.addProperty("userId", c.uid());
                e.addProperty("authorId", num(a, "authorId"));
            } else {
                JsonObject a = c.db.get("author", c.l("authorId"));
                if (a != null && eq(a, "userId", c.uid())) a.addProperty("userId", 0);
                e.addProperty("authorId", 0);
            }
            c.put("authorId", num(e, "authorId"));
        });
        open("guideAuthorGet", c -> {
            JsonObject cfg = c.db.first("config", x -> true);
            c.put("authorId", num(cfg, "guideAuthorId"));
        });
    }

    // ---- views and queries ----

    static List<JsonObject> doctors(Store db) {
        return db.find("user", Api::isDoctor);
    }

    static long fav(Api.Call c, long op, long type, long id) {
        if (c.user == null) return 0;
        JsonObject f = c.db.first("fav", x -> eq(x, "_owner", c.uid()) && eq(x, "opType", op) && eq(x, "busiType", type) && eq(x, "busiId", id));
        return f == null ? 0 : num(f, "status");
    }

    static long count(Store db, long op, long type, long id) {
        return db.find("fav", x -> eq(x, "opType", op) && eq(x, "busiType", type) && eq(x, "busiId", id) && eq(x, "status", 1)).size();
    }

    static long consults(Store db, long drId) {
        return db.find("order", o -> eq(o, "_drId", drId) && num(o, "status") >= 3).size();
    }

    static JsonObject doctorView(Api.Call c, JsonObject u) {
        JsonObject e = u.getAsJsonObject("expertObj").deepCopy();
        long id = num(u, "userId");
        e.addProperty("isFav", fav(c, FOLLOW, T_DOCTOR, id));
        JsonObject org = c.db.get("org", num(e, "orgId"));
        if (org != null) {
            e.addProperty("orgName", str(org, "orgNames"));
            if (!e.has("orgNames")) e.addProperty("orgNames", str(org, "orgNames"));
        }
        List<JsonObject> evas = c.db.find("eva", x -> eq(x, "userTo", id));
        double avg = evas.stream().mapToDouble(x -> dbl(x.get("score"))).average().orElse(5.0);
        long good = evas.stream().filter(x -> dbl(x.get("score")) >= 4).count();
        e.add("expertStatObj", obj("numConsult", consults(c.db, id), "numFans", count(c.db, FOLLOW, T_DOCTOR, id),
                "numHot", count(c.db, VIEW, T_DOCTOR, id), "avgScore", String.format("%.1f", avg),
                "rate", evas.isEmpty() ? "100%" : (100 * good / evas.size()) + "%"));
        return e;
    }

    static JsonObject orgView(Api.Call c, JsonObject o) {
        JsonObject v = o.deepCopy();
        v.addProperty("isFav", fav(c, FOLLOW, T_ORG, num(o, "orgId")));
        v.addProperty("numFans", count(c.db, FOLLOW, T_ORG, num(o, "orgId")));
        return v;
    }

    static JsonObject authorView(Api.Call c, JsonObject a) {
        JsonObject v = a.deepCopy();
        v.addProperty("numFans", count(c.db, FOLLOW, T_AUTHOR, num(a, "authorId")));
        v.addProperty("isFav", fav(c, FOLLOW, T_AUTHOR, num(a, "authorId")));
        return v;
    }

    /** A health number as a row of a doctor list (DoctorDetail): its name, picture, org (or area) and description. */
    static JsonObject authorAsExpert(Api.Call c, JsonObject a) {
        JsonObject org = c.db.get("org", num(a, "orgId"));
        return obj("userId", num(a, "userId"), "userName", str(a, "authorName"), "photoUrl", str(a, "photoUrl"),
                "orgNames", org == null ? str(a, "area") : str(org, "orgNames"), "despSpecial", str(a, "desp"));
    }

    static JsonObject newsView(Api.Call c, JsonObject n) {
        JsonObject v = n.deepCopy();
        long id = num(n, "newsId");
        JsonObject a = c.db.get("author", num(n, "authorId"));
        if (a != null) v.add("authorObj", authorView(c, a));
        JsonObject o = c.db.get("org", num(n, "orgId"));
        if (o != null) v.add("orgObj", orgView(c, o));
        v.addProperty("view", fav(c, VIEW, T_NEWS_LOG, id) == 1);
        v.addProperty("praiseStatus", fav(c, LIKE, T_NEWS_LOG, id) == 1 ? LIKE : fav(c, DISLIKE, T_NEWS_LOG, id) == 1 ? DISLIKE : 0);
        v.addProperty("numComment", c.db.find("comment", m -> eq(m, "busiId", id)).size());
        return v;
    }

    static JsonObject servView(Api.Call c, JsonObject s) {
        JsonObject v = s.deepCopy();
        JsonObject o = c.db.get("org", num(s, "orgId"));
        if (o != null) v.add("orgObj", orgView(c, o));
        JsonObject u = user(c.db, num(s, "acceptId"));
        if (u != null) {
            v.add("basUserObj", pubUser(u));
            v.addProperty("acceptName", name(u));
        }
        return v;
    }

    static List<JsonObject> deptViews(Api.Call c, List<JsonObject> depts) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : depts) {
            JsonObject v = d.deepCopy();
            JsonArray drs = new JsonArray(), servs = new JsonArray();
            for (JsonObject u : doctors(c.db)) if (eq(u.getAsJsonObject("expertObj"), "deptId", num(d, "deptId"))) drs.add(pubUser(u));
            for (JsonObject s : c.db.find("serv", s -> eq(s, "deptId", num(d, "deptId")) && eq(s, "status", 1))) servs.add(servView(c, s));
            v.add("drList", drs);
            v.add("servList", servs);
            out.add(v);
        }
        return out;
    }

    static void evaPage(Api.Call c, List<JsonObject> evas) {
        c.page("evaList", newest(evas, "timeCreate"));
        c.put("dataList", c.out.get("evaList"));
    }

    static boolean hasDisease(JsonObject e, long sick) {
        if (e.has("diseaseList")) for (JsonObject s : list(e.getAsJsonArray("diseaseList"))) if (eq(s, "diseaseId", sick)) return true;
        return false;
    }

    /** An org lies in an area when its region code is the area's or below it (e.g. city 110100 holds 110105). */
    static boolean inArea(Store db, JsonObject org, long reg) {
        if (org == null) return false;
        for (long code = num(org, "regCode"); code != 0; ) {
            if (code == reg) return true;
            JsonObject a = db.get("area", code);
            code = a == null ? 0 : num(a, "upCode");
        }
        return false;
    }

    /** Items sorted by distance of their org from the request's lat/lng (regCode narrows when given). */
    static List<JsonObject> nearest(Api.Call c, List<JsonObject> items, java.util.function.Function<JsonObject, JsonObject> orgOf) {
        double lat = c.d("lat", "latitude"), lng = c.d("lng", "longitude");
        long reg = c.l("regCode", "adCode", "cityCode");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : items) if (orgOf.apply(x) != null && (reg == 0 || inArea(c.db, orgOf.apply(x), reg))) out.add(x);
        if (out.isEmpty()) for (JsonObject x : items) if (orgOf.apply(x) != null) out.add(x);
        if (lat == 0 && lng == 0) return out;
        return sorted(out, Comparator.comparingDouble(x -> distance(lat, lng, dbl(orgOf.apply(x).get("lat")), dbl(orgOf.apply(x).get("lng")))));
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.PI / 180, a = Math.sin((lat2 - lat1) * p / 2), b = Math.sin((lng2 - lng1) * p / 2);
        return 12742 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * p) * Math.cos(lat2 * p) * b * b));
    }
}
