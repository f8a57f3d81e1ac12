// Part of the backend stand-in: consultation orders, service-package orders and their plans, payment
// (wallet balance moved by userConsume; Alipay/WeChat trades stay unpaid until settled by a test), recharge and
// records, coupons, gifts ("心意"), pre-registrations, evaluations and portraits, complaints, rewards, income.
// Order status: 1 to pay, 2 to confirm, 3 serving, 4 complete, 5 evaluated; cancelStatus/isEnd mark cancelled;
// a complete order keeps isEnd 0 while its comment window (evaDeadline) is open.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static stubs.backend.Api.*;

final class ApiOrder {

    static final long ALIPAY = 8101101L, WECHAT = 8101102L, WALLET = 8101103L;
    static final long PAY_SIGN = 1000110L, PAY_CONSULT = 2000104L, PAY_PACKAGE = 1000112L;
    /** Record.tradeType as the app reads it. */
    static final long RECHARGE = 8102000L, CONSUME = 8102001L, REFUND = 8102002L;

    static void register() {
        // ---- payment, wallet ----
        on("userConsume", c -> {
            JsonObject busi = c.db.byId(c.l("busiId"));
            if (busi == null) throw new Fail("订单不存在");
            if (num(busi, "_paid") == 1) throw new Fail("订单已支付");
            double pay = Math.max(0, c.has("moneyRmb") ? c.d("moneyRmb") : c.d("money"));
            long mode = c.l("tradeMode");
            String coupIds = c.s("coupIds");
            if (pay == 0 || mode == WALLET) {
                JsonObject u = c.me();
                if (ApiAccount.balance(u) + 1e-9 < pay) throw new Fail("余额不足");
                u.addProperty("_balance", ApiAccount.balance(u) - pay);
                record(c.db, c.uid(), CONSUME, mode, pay, c.s("desp"));
                paid(c.db, busi, pay, coupIds);
                c.put("data", "");
            } else if (mode == ALIPAY || mode == WECHAT) {
                JsonObject t = c.db.add("trade", obj("tradeNo", "T" + c.db.newId(), "kind", "consume", "busiId", idOf(busi),
                        "money", pay, "tradeMode", mode, "coupIds", coupIds, "desp", c.s("desp"), "_owner", c.uid(), "_busi", idOf(busi)));
                c.put("data", str(t, "tradeNo"));
            } else {
                throw new Fail("请选择支付方式");
            }
        });
        open("rechargeList", c -> {
            JsonObject cfg = c.db.first("config", x -> true);
            c.put("dataList", cfg == null ? new JsonArray() : cfg.get("rechargeList"));
        });
        on("userRecharge", c -> {
            double money = c.d("money");
            if (money <= 0) throw new Fail("请输入充值金额");
            long mode = c.l("tradeMode");
            if (mode != ALIPAY && mode != WECHAT) throw new Fail("请选择支付方式");
            JsonObject t = c.db.add("trade", obj("tradeNo", "T" + c.db.newId(), "kind", "recharge", "money", money,
                    "tradeMode", mode, "desp", c.s("desp"), "_owner", c.uid()));
            c.put("data", str(t, "tradeNo"));
        });
        on("userRecord", c -> {
            long type = c.l("tradeType");
            c.page("records", newest(c.db.find("record", r -> eq(r, "_owner", c.uid()) && (type == 0 || eq(r, "tradeType", type))), "time"));
        });
        // ---- coupons ----
        on("coupUserNewGet", c -> {  // the new-user coupons, handed out once
            JsonObject u = c.me();
            if (u.has("_newCoupons")) return;
            u.addProperty("_newCoupons", true);
            JsonObject first = null;
            for (JsonObject tpl : c.db.find("coupon", x -> x.has("_template"))) {
                JsonObject cp = tpl.deepCopy();
                cp.remove("coupId");
                cp.remove("_template");
                cp.addProperty("status", 1);
                cp.addProperty("useTimeStart", today());
                cp.addProperty("useTimeEnd", fmt(new Date(System.currentTimeMillis() + num(tpl, "useDays") * 86400000L), "yyyy-MM-dd"));
                cp.addProperty("_owner", c.uid());
                JsonObject added = c.db.add("coupon", cp);
                if (first == null) first = added;
            }
            if (first != null) c.put("coupUserObj", first);
        });
        on("coupUserList", c -> {
            long status = c.l("status");
            List<JsonObject> mine = c.db.find("coupon", x -> eq(x, "_owner", c.uid()));
            for (JsonObject cp : mine) if (eq(cp, "status", 1) && today().compareTo(String.valueOf(str(cp, "useTimeEnd"))) > 0) cp.addProperty("status", 0);
            c.page("dataList", c.db.find("coupon", x -> eq(x, "_owner", c.uid()) && (status == -1 || eq(x, "status", status))));
        });
        // ---- consultation orders ----
        on("orderSubmit", c -> {
            JsonObject snap = c.db.get("snap", c.l("snapId"));
            if (snap == null || !eq(snap, "status", 1)) throw new Fail("医生暂未开通在线咨询");
            JsonObject dr = user(c.db, num(snap, "drId"));
            JsonObject snapView = snap.deepCopy();  // GoodsSnapInfo carries the doctor (acceptUserObj)
            snapView.add("acceptUserObj", pubUser(dr));
            JsonObject o = c.db.add("order", obj("servName", c.s("servName") == null ? str(snap, "snapName") : c.s("servName"),
                    "orgId", num(snap, "orgId"), "status", 1, "cancelStatus", 0, "isEnd", 0, "evaId", 0,
                    "despIllness", c.s("despIllness"), "despQuestion", c.s("despQuestion"), "servPhoneA", c.s("servPhoneA"),
                    "servPhoneB", c.s("servPhoneB"), "showDiary", c.l("showDiary"), "showDynamic", c.l("showDynamic"),
                    "price", str(snap, "price"), "createTime", now(), "payDeadline", later(30), "goodsSnapObj", snapView,
                    "acceptUserObj", pubUser(dr), "clientUserObj", pubUser(c.user), "_drId", num(dr, "userId"), "_owner", c.uid()));
            o.add("imgList", images(c.db, c.a("imgList")));
            c.put("servId", num(o, "servId"));
            c.put("servName", str(o, "servName"));
            c.put("price", str(o, "price"));
            c.put("payDeadline", str(o, "payDeadline"));
            c.put("desc", str(o, "servName"));
        });
        on("orderList", c -> {
            long serv = c.l("servId"), goods = c.l("goodsType");
            String status = c.s("status");
            for (JsonObject o : c.db.find("order", o -> eq(o, "status", 4) && eq(o, "isEnd", 0)))
                if (now().compareTo(String.valueOf(str(o, "evaDeadline"))) > 0) o.addProperty("isEnd", 1);  // the comment window is over
            List<JsonObject> out = c.db.find("order", o -> (eq(o, "_owner", c.uid()) || eq(o, "_drId", c.uid()))
                    && (serv == 0 || eq(o, "servId", serv))
                    && (goods == 0 || eq(o.getAsJsonObject("goodsSnapObj"), "goodsType", goods))
                    && (status == null || "0".equals(status) || status.contains(String.valueOf(num(o, "status")))));
            c.page("orderList", newest(out, "createTime"));
        });
        on("orderStepOp", c -> {
            JsonObject o = c.db.get("order", c.l("servId"));
            if (o == null || !(eq(o, "_owner", c.uid()) || eq(o, "_drId", c.uid()))) throw new Fail("订单不存在");
            long op = c.l("opType"), status = c.l("status");
            if (op == 1 && status == 2) {  // the doctor takes the consultation
                o.addProperty("status", 3);
                o.addProperty("acceptTime", now());
                o.addProperty("serverTime", now());
            } else if (op == 2) {  // finished: the comment window opens (isEnd stays 0 until evaDeadline)
                o.addProperty("status", 4);
                o.addProperty("serverTime", now());
                o.addProperty("evaDeadline", later(7 * 24 * 60));
            } else {  // cancel: opType 1 with status 3, or the patient's cancel with a reason
                o.addProperty("cancelStatus", 1);
                o.addProperty("isEnd", 1);
                o.addProperty("cancelDesp", c.s("desp", "reason", "cancelDesp"));
                refund(c.db, o, "price");
            }
            c.put("servId", num(o, "servId"));
        });
        on("busiCpt", c -> {
            long busi = c.l("busiId", "servId");
            JsonObject cpt = c.db.add("complaint", c.copy());
            cpt.addProperty("_owner", c.uid());
            cpt.addProperty("timeCreate", now());
            JsonObject o = c.db.get("order", busi);
            if (o != null) o.addProperty("cptId", num(cpt, "cptId"));
        });
        // ---- evaluations and portraits ----
        on("busiEva", c -> {
            long busi = c.l("busiId");
            JsonObject target = c.db.byId(busi);
            List<JsonObject> details = list(c.a("evaDetList"));
            double sum = 0;
            JsonArray det = new JsonArray();
            for (JsonObject d : details) {
                long type = num(d, "evaType") != 0 ? num(d, "evaType") : firstDict(c.db, d);
                double score = dbl(d.get("score"));
                sum += score;
                JsonObject dict = c.db.get("dict", type);
                det.add(obj("evaType", type, "evaTypeName", dict == null ? str(d, "evaTypeName") : str(dict, "dictName"), "score", score));
            }
            JsonObject eva = c.db.add("eva", obj("busiId", busi, "busiType", c.l("busiType", "evaType", "type"), "comment", c.s("comment"),
                    "score", details.isEmpty() ? 5.0 : sum / details.size(), "timeCreate", now(), "userTo", c.l("userTo"), "orgId", c.l("orgId"),
                    "userSendObj", pubUser(c.user), "evaDetList", det, "_owner", c.uid()));
            if (target != null) {
                target.addProperty("evaId", num(eva, "evaId"));
                if ("order".equals(str(target, "_kind"))) target.addProperty("status", 5);
                if ("servOrder".equals(str(target, "_kind"))) {
                    eva.addProperty("servId", num(target, "servId"));
                    target.addProperty("status", 5);
                }
            }
            c.put("evaId", num(eva, "evaId"));
            c.put("servId", busi);
        });
        on("busiDraw", c -> {
            long last = 0;
            for (JsonObject d : list(c.a("drawList"))) {
                JsonObject draw = d.deepCopy();  // Draw(userTo, drawType, busiId, busiSubType, busiType)
                draw.addProperty("_drId", num(d, "userTo"));
                draw.addProperty("_drawType", num(d, "drawType"));
                draw.addProperty("_busiId", num(d, "busiId"));
                draw.addProperty("_owner", c.uid());
                last = num(c.db.add("draw", draw), "drawId");
            }
            c.put("drawId", last);
        });
        on("evaInfoGet", c -> {
            long id = c.l("evaId", "id", "busiId");
            JsonObject eva = c.db.get("eva", id);
            if (eva == null) eva = c.db.first("eva", e -> eq(e, "busiId", id));
            if (eva == null) throw new Fail("评价不存在");
            c.put("evaObj", eva);
        });
        // ---- service-package orders ----
        on("servOrderSubmit", c -> {
            JsonObject serv = c.db.get("serv", c.l("servId"));
            if (serv == null || !eq(serv, "status", 1)) throw new Fail("服务包不存在或已下架");
            JsonObject person = ApiFamily.member(c, c.l("familyId"));
            long dr = c.l("acceptUser") != 0 ? c.l("acceptUser") : num(serv, "acceptId");
            JsonObject o = c.db.add("servOrder", obj("servId", num(serv, "servId"), "servName", str(serv, "servName"),
                    "servType", num(serv, "servType"), "price", str(serv, "price"), "days", num(serv, "days"),
                    "orgId", num(serv, "orgId"), "acceptId", dr, "acceptName", name(user(c.db, dr)),
                    "status", 1, "isEnd", 0, "cancelStatus", 0, "evaId", 0, "familyId", num(person, "familyId"),
                    "sickName", c.s("sickName"), "despIllness", c.s("despIllness"), "referrUserId", c.l("referrUserId"),
                    "createTime", now(), "payDeadline", later(30), "servImgUrl", str(serv, "servImgUrl"), "teamImg", str(serv, "teamImg"),
                    "_owner", c.uid()));
            c.put("servId", num(o, "orderId"));
            c.put("servName", str(o, "servName"));
            c.put("price", str(o, "price"));
            c.put("payDeadline", str(o, "payDeadline"));
            c.put("desc", str(o, "servName"));
        });
        on("servOrderList", c -> {
            long status = c.l("status");
            List<JsonObject> out = c.db.find("servOrder", o -> (eq(o, "_owner", c.uid()) || eq(o, "acceptId", c.uid())) && servTab(o, status));
            c.page("dataList", newest(out, "createTime"), o -> servOrderView(c, o));
        });
        on("servOrderInfoGet", c -> c.put("servOrderObj", servOrderView(c, servOrder(c))));
        on("servOrderAudit", c -> {
            JsonObject o = servOrder(c);
            long status = c.l("status");
            if (status == 1 || status == 2) {
                if (!eq(o, "acceptId", c.uid())) throw new Fail("仅服务医生可以操作");
                o.addProperty("status", status == 1 ? 3 : 4);
                if (status == 1) o.addProperty("acceptTime", now());
                else o.addProperty("isEnd", 1);
            } else {
                o.addProperty("isEnd", 1);
                o.addProperty("cancelStatus", 1);
                refund(c.db, o, "price");
            }
            c.put("orderId", num(o, "orderId"));
        });
        on("servPlanList", c -> c.put("dataList", servPlans(c.db, num(servOrder(c), "orderId"))));
        on("servPlanAdd", c -> {
            JsonObject o = servOrder(c);
            JsonObject p = c.l("planId") == 0 ? null : c.db.get("servPlan", c.l("planId"));
            if (p == null) p = c.db.add("servPlan", obj("orderId", num(o, "orderId"), "exeUser", 0, "_owner", c.uid()));
            if (c.has("planTime")) p.addProperty("planTime", dateTime(c.s("planTime")));
            if (c.has("planDesp")) p.addProperty("planDesp", c.s("planDesp"));
            p.addProperty("planUser", c.l("planUser") == 0 ? c.uid() : c.l("planUser"));
            c.put("servPlanObj", p);
        });
        on("servPlanExe", c -> {
            JsonObject p = c.db.get("servPlan", c.l("planId"));
            if (p == null) throw new Fail("服务计划不存在");
            p.addProperty("exeDesp", c.s("exeDesp"));
            p.addProperty("exeTime", c.s("exeTime") == null ? now() : c.s("exeTime"));
            p.addProperty("exeUser", c.uid());
            p.add("exeRecList", images(c.db, c.a("exeRecList")));
            c.put("servPlanObj", p);
        });
        on("servPlanDel", c -> {
            JsonObject p = c.db.get("servPlan", c.l("planId"));
            if (p == null || !eq(p, "_owner", c.uid())) throw new Fail("服务计划不存在");
            c.db.remove(p);
        });
        on("servCensusByDate", c -> {
            TreeSet<String> days = new TreeSet<>();
            for (JsonObject p : doctorPlans(c, c.l("drId") == 0 ? c.uid() : c.l("drId"))) if (present(p.get("planTime"))) days.add(str(p, "planTime").substring(0, 10));
            c.put("dataList", new ArrayList<>(days));
        });
        on("servListByDate", c -> {
            String day = c.s("date") == null ? today() : c.s("date");
            JsonArray out = new JsonArray();
            for (JsonObject p : doctorPlans(c, c.uid())) {
                if (!String.valueOf(str(p, "planTime")).startsWith(day)) continue;
                out.add(obj("servPlanObj", p, "servBaseOrderObj", servOrderView(c, c.db.get("servOrder", num(p, "orderId")))));
            }
            c.put("dataList", out);
        });
        // ---- gifts ----
        on("perMindAdd", c -> {
            JsonObject dr = user(c.db, c.l("drId"));
            if (!isDoctor(dr)) throw new Fail("医生不存在");
            double money = c.d("mindMoney");
            if (money <= 0) throw new Fail("请选择心意金额");
            JsonObject e = dr.getAsJsonObject("expertObj");
            JsonObject type = c.db.get("dict", c.l("mindType"));
            JsonObject m = c.db.add("mind", obj("drId", num(dr, "userId"), "drName", name(dr), "drPhotoUrl", photo(dr),
                    "drGender", num(dr, "gender"), "titlesName", str(e, "titlesName"), "officeTypeName", str(e, "officeTypeName"),
                    "deptName", str(e, "departmentName"), "orgId", c.l("orgId") == 0 ? num(e, "orgId") : c.l("orgId"), "orgNames", str(e, "orgNames"),
                    "mindType", c.l("mindType"), "mindTypeName", type == null ? "心意" : str(type, "dictName"),
                    "mindMoney", String.format("%.2f", money), "mindDesp", c.s("mindDesp"), "timeCommit", now(), "status", 0,
                    "userId", c.uid(), "userName", name(c.user), "nickName", str(c.user, "nickName"), "userPhotoUrl", photo(c.user),
                    "_owner", c.uid()));
            c.put("mindId", num(m, "mindId"));
        });
        on("perMindList", c -> {
            long dr = c.l("drId");
            List<JsonObject> out = c.db.find("mind", m -> eq(m, "status", 1) && (dr != 0 ? eq(m, "drId", dr) : eq(m, "userId", c.uid()) || eq(m, "drId", c.uid())));
            c.page("dataList", newest(out, "timeCommit"));
        });
        // ---- pre-registrations ----
        on("perRegistAdd", c -> {
            JsonObject dr = user(c.db, c.l("drId"));
            if (!isDoctor(dr)) throw new Fail("医生不存在");
            if (c.db.first("perRegist", p -> eq(p, "_owner", c.uid()) && eq(p, "drId", num(dr, "userId")) && eq(p, "auditStatus", 0)) != null)
                throw new Fail("您已向该医生提交过报到，请等待医生处理");
            if (!c.has("serverTime") && !c.has("serverName") && !c.has("desp")) return;  // the check before the form
            JsonObject e = dr.getAsJsonObject("expertObj");
            JsonObject p = c.db.add("perRegist", obj("drId", num(dr, "userId"), "drName", name(dr), "drPhotoUrl", photo(dr),
                    "drGender", num(dr, "gender"), "titlesName", str(e, "titlesName"), "officeTypeName", str(e, "officeTypeName"),
                    "orgName", str(e, "orgNames"), "deptName", str(e, "departmentName"),
                    "desp", c.s("desp"), "diseaseName", c.s("diseaseName"), "serverName", c.s("serverName"),
                    "serverPhone", c.s("serverPhone"), "serverTime", c.s("serverTime"), "timeCommit", now(),
                    "status", 1, "auditStatus", 0, "evaId", 0, "mindStatus", 0, "userId", c.uid(), "userPhotoUrl", photo(c.user),
                    "_owner", c.uid()));
            p.add("imgList", images(c.db, c.a("imgList")));
            c.put("perRegistObj", p);
        });
        on("perRegistList", c -> {
            long code = c.l("status");
            List<JsonObject> out = c.db.find("perRegist", p -> (eq(p, "_owner", c.uid()) || eq(p, "drId", c.uid()))
                    && (code == 0 || code == 1 && eq(p, "auditStatus", 0) || code == 2 && eq(p, "auditStatus", -1) || code == 3 && eq(p, "auditStatus", 2)));
            c.page("dataList", newest(out, "timeCommit"), p -> perRegistBase(c, p));
        });
        on("perRegistGet", c -> {
            JsonObject p = perRegist(c);
            JsonObject v = p.deepCopy();
            v.addProperty("status", expired(p) ? 3 : num(p, "status"));
            c.put("perRegistObj", v);
        });
        on("perRegistOp", c -> {
            JsonObject p = perRegist(c);
            if (!eq(p, "drId", c.uid())) throw new Fail("仅医生可以处理报到");
            p.addProperty("auditStatus", c.l("status"));
            p.addProperty("auditDesp", c.s("desp"));
        });
        // ---- rewards, income ----
        on("userRewardList", c -> {
            List<JsonObject> mine = newest(c.db.find("reward", r -> eq(r, "_owner", c.uid())), "time");
            c.page("dataList", mine);
            double money = 0, coupon = 0, score = 0;
            for (JsonObject r : mine) {
                money += dbl(r.get("money"));
                coupon += dbl(r.get("moneyCoupon"));
                score += dbl(r.get("score"));
            }
            c.put("totalMoney", String.format("%.2f", money));
            c.put("totalMoneyCoupon", String.format("%.2f", coupon));
            c.put("totalScore", String.valueOf((long) score));
            c.put("score", String.valueOf((long) score));
            c.put("totalUser", mine.size());
        });
        on("userPayDealList", c -> {
            List<JsonObject> deals = newest(c.db.find("record", r -> eq(r, "_owner", c.uid()) && eq(r, "tradeType", 3)), "time");
            c.page("dataList", deals);
            c.put("totalMoney", String.format("%.2f", deals.stream().mapToDouble(r -> dbl(r.get("money"))).sum()));
            c.put("totalUser", deals.stream().map(r -> str(r, "name")).distinct().count());
        });
    }

    /** A person's photo URL as the app's list rows parse it: "" when there is none. */
    static String photo(JsonObject u) {
        String url = str(u, "photoUrl");
        return url == null ? "" : url;
    }

    static long idOf(JsonObject o) {
        return num(o, Store.idField(str(o, "_kind")));
    }

    static String later(int minutes) {
        return fmt(new Date(System.currentTimeMillis() + minutes * 60000L), "yyyy-MM-dd HH:mm:ss");
    }

    static long firstDict(Store db, JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (db.get("dict", num(e.getValue())) != null) return num(e.getValue());
        return 0;
    }

    /** A wallet record: tradeType RECHARGE, CONSUME, REFUND (the app's Record codes) or 3 income (doctor). */
    static void record(Store db, long uid, long tradeType, long mode, double money, String desp) {
        db.add("record", obj("tradeType", tradeType, "tradeMode", mode, "money", Math.round(money * 100) / 100.0,
                "direct", tradeType == CONSUME ? -1 : 1, "desp", desp, "time", now(), "_owner", uid));
    }

    /** The order/contract/gift/package order behind a payment is paid: its status moves on, the doctor earns. */
    static void paid(Store db, JsonObject busi, double money, String coupIds) {
        busi.addProperty("_paid", 1);
        busi.addProperty("_paidMoney", money);
        busi.addProperty("payTime", now());
        String kind = str(busi, "_kind");
        long earner = 0;
        String what = str(busi, "servName");
        switch (kind) {
            case "sign":
                busi.addProperty("status", 2);
                earner = num(busi, "leaderId");
                what = "家庭医生签约";
                break;
            case "order":
                busi.addProperty("status", 2);
                earner = num(busi, "_drId");
                break;
            case "servOrder":
                busi.addProperty("status", 2);
                earner = num(busi, "acceptId");
                break;
            case "mind":
                busi.addProperty("status", 1);
                earner = num(busi, "drId");
                what = "心意";
                break;
            default:
                throw new Fail("该订单不能支付");
        }
        if (coupIds != null) {
            for (String id : coupIds.split(",")) {
                JsonObject cp = db.get("coupon", num(new com.google.gson.JsonPrimitive(id.trim())));
                if (cp != null && eq(cp, "status", 1)) {
                    cp.addProperty("status", 2);
                    cp.addProperty("useTime", now());
                }
            }
        }
        JsonObject dr = user(db, earner);
        if (dr != null && money > 0) {
            JsonObject payer = user(db, num(busi, "_owner"));
            db.add("record", obj("tradeType", 3, "tradeMode", WALLET, "money", Math.round(money * 100) / 100.0, "direct", 1,
                    "desp", what, "servName", what, "name", name(payer), "status", 1, "time", now(), "timeCreate", now(), "_owner", earner));
        }
    }

    /** Money paid for a cancelled order goes back to the payer's wallet. */
    static void refund(Store db, JsonObject busi, String priceField) {
        if (num(busi, "_paid") != 1 || num(busi, "_refunded") == 1) return;
        double money = dbl(busi.get("_paidMoney"));
        JsonObject u = user(db, num(busi, "_owner"));
        if (u == null) return;
        u.addProperty("_balance", ApiAccount.balance(u) + money);
        busi.addProperty("_refunded", 1);
        busi.addProperty("refundMoney", String.format("%.2f", money));
        record(db, num(u, "userId"), REFUND, WALLET, money, "退款");
    }

    /** Settles a pending third-party trade (called by tests through BackendServer.settleTrade). */
    static boolean settle(Store db, String tradeNo) {
        JsonObject t = db.first("trade", x -> tradeNo.equals(str(x, "tradeNo")) && !x.has("_done"));
        if (t == null) return false;
        t.addProperty("_done", true);
        JsonObject u = user(db, num(t, "_owner"));
        double money = dbl(t.get("money"));
        if ("recharge".equals(str(t, "kind"))) {
            u.addProperty("_balance", ApiAccount.balance(u) + money);
            record(db, num(u, "userId"), RECHARGE, num(t, "tradeMode"), money, str(t, "desp"));
        } else {
            JsonObject busi = db.byId(num(t, "_busi"));
            if (busi == null || num(busi, "_paid") == 1) return false;
            record(db, num(u, "userId"), CONSUME, num(t, "tradeMode"), money, str(t, "desp"));
            paid(db, busi, money, str(t, "coupIds"));
        }
        return true;
    }

    static boolean servTab(JsonObject o, long code) {
        long st = num(o, "status");
        boolean live = num(o, "isEnd") == 0 || st >= 4;
        switch ((int) code) {
            case 1: return live && st == 1;
            case 2: case 6: return live && st == 2;
            case 3: return !live;
            case 4: return live && st == 3;
            case 5: return st >= 4;
            default: return true;
        }
    }

    static JsonObject servOrder(Api.Call c) {
        JsonObject o = c.db.get("servOrder", c.l("orderId"));
        if (o == null || !(eq(o, "_owner", c.uid()) || eq(o, "acceptId", c.uid()))) throw new Fail("订单不存在");
        return o;
    }

    static JsonObject servOrderView(Api.Call c, JsonObject o) {
        if (o == null) return null;
        JsonObject v = o.deepCopy();
        JsonObject client = user(c.db, num(o, "_owner"));
        v.add("clientUserObj", pubUser(client));
        v.add("acceptUserObj", pubUser(user(c.db, num(o, "acceptId"))));
        JsonObject org = c.db.get("org", num(o, "orgId"));
        if (org != null) {
            v.add("orgObj", org.deepCopy());
            v.addProperty("orgNames", str(org, "orgNames"));
        }
        JsonObject person = c.db.get("family", num(o, "familyId"));
        if (person != null) {
            v.add("familyObj", ApiFamily.view(c, person));
            if (str(person, "name") != null && !str(person, "name").isEmpty()) v.addProperty("firstName", str(person, "name").substring(0, 1));
        }
        return v;
    }

    static List<JsonObject> servPlans(Store db, long orderId) {
        return newest(db.find("servPlan", p -> eq(p, "orderId", orderId)), "planTime");
    }

    static List<JsonObject> doctorPlans(Api.Call c, long dr) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : c.db.find("servOrder", o -> eq(o, "acceptId", dr))) out.addAll(servPlans(c.db, num(o, "orderId")));
        return out;
    }

    static JsonObject perRegist(Api.Call c) {
        JsonObject p = c.db.get("perRegist", c.l("perId", "id"));
        if (p == null || !(eq(p, "_owner", c.uid()) || eq(p, "drId", c.uid()))) throw new Fail("报到记录不存在");
        return p;
    }

    static boolean expired(JsonObject p) {
        String t = str(p, "serverTime");
        return t != null && t.length() >= 10 && t.substring(0, 10).compareTo(today()) < 0;
    }

    /** PreRegistBase as the caller sees it: the doctor sees the patient, the patient sees the doctor. */
    static JsonObject perRegistBase(Api.Call c, JsonObject p) {
        boolean asDoctor = eq(p, "drId", c.uid());
        JsonObject other = user(c.db, asDoctor ? num(p, "_owner") : num(p, "drId"));
        return obj("perId", num(p, "perId"), "evaId", num(p, "evaId"), "userId", num(other, "userId"), "name", name(other),
                "gender", num(other, "gender"), "photoUrl", photo(other), "serverTime", str(p, "serverTime"),
                "serverPhone", str(p, "serverPhone"), "serverName", str(p, "serverName"), "status", expired(p) ? 3 : num(p, "status"),
                "auditStatus", num(p, "auditStatus"), "timeCommit", str(p, "timeCommit"), "mindStatus", num(p, "mindStatus"),
                "orgName", str(p, "orgName"), "deptName", str(p, "deptName"), "titlesName", str(p, "titlesName"),
                "officeTypeName", str(p, "officeTypeName"));
    }
}
