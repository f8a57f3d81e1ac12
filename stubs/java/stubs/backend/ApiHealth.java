// Part of the backend stand-in: health records of a person (familyId): blood pressure, blood sugar, weight,
// mood, meals, diaries and hospital records, medication and intake logs, the day calendar, the overview and
// the reading report.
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

final class ApiHealth {

    static final long FASTING = 1025102L, DAWN = 1025101L, DIARY = 1000105101L, MEDICAL = 1000105102L;

    static void register() {
        // ---- blood pressure ----
        // ppId / spId name the person the reading belongs to (the report screen asks for that person's report)
        on("bloodPressureAdd", c -> {
            JsonObject p = add(c, "pressure", "timeTest", "preHigh", "preLow", "prePulse", "remark");
            p.addProperty("ppId", num(p, "_familyId"));
        });
        on("bloodPressureList", c -> c.put("dataList", records(c, "pressure", "timeTest")));
        on("bloodPressureGet", c -> {
            List<JsonObject> all = records(c, "pressure", "timeTest");
            int normal = 0, high = 0, low = 0;
            for (JsonObject p : all) {
                long h = num(p, "preHigh"), l = num(p, "preLow");
                if (h >= 140 || l >= 90) high++;
                else if (h < 90 || l < 60) low++;
                else normal++;
            }
            counts(c, all.size(), normal, high, low);
            if (!all.isEmpty()) c.put("bloodPressureObj", all.get(0));
        });
        // ---- blood sugar ----
        on("bloodSugarAdd", c -> {
            JsonObject s = add(c, "sugar", "timeTest", "bsType", "bsValue", "logDate", "remark");
            s.addProperty("spId", num(s, "_familyId"));
        });
        on("bloodSugarList", c -> c.put("dataList", records(c, "sugar", "timeTest")));
        on("bloodSugarGet", c -> {
            List<JsonObject> all = records(c, "sugar", "timeTest");
            int normal = 0, high = 0, low = 0;
            for (JsonObject s : all) {
                int level = sugarLevel(s);
                if (level > 0) high++;
                else if (level < 0) low++;
                else normal++;
            }
            counts(c, all.size(), normal, high, low);
            if (!all.isEmpty()) c.put("bloodSugarObj", all.get(0));
        });
        // ---- weight ----
        on("weightAdd", c -> {
            // the reading is in kg; a profile keeps height in tenths of a cm and weight in grams
            JsonObject w = add(c, "weight", "timeTest", "weight", "fatRate");
            JsonObject person = c.db.get("family", num(w, "_familyId"));
            double h = person == null ? 0 : num(person, "height");
            if (h > 0) w.addProperty("bmi", Math.round(dbl(w.get("weight")) / Math.pow(h / 1000, 2) * 10) / 10.0);
            if (person != null) {
                long grams = Math.round(dbl(w.get("weight")) * 1000);
                person.addProperty("weight", grams);
                JsonObject u = user(c.db, num(person, "userId"));
                if (u != null && person.has("_self")) u.addProperty("weight", grams);
            }
        });
        on("weightList", c -> c.put("dataList", records(c, "weight", "timeTest")));
        on("weightGet", c -> {
            List<JsonObject> all = records(c, "weight", "timeTest");
            if (all.size() > 0) c.put("weightObj", all.get(0));
            if (all.size() > 1) c.put("lastWeightObj", all.get(1));
        });
        on("healthDataDel", c -> {
            JsonObject r = c.db.byId(c.l("id", "dataId", "healthId", "recId", "busiId"));
            if (r == null || !List.of("pressure", "sugar", "weight", "food", "sport").contains(str(r, "_kind"))) throw new Fail("记录不存在");
            ApiFamily.member(c, num(r, "_familyId"));
            c.db.remove(r);
        });
        // ---- sport ----
        on("sportAdd", c -> c.put("sportObj", add(c, "sport", "timeStart", "sportType", "lenSec", "lenMetre", "logDate")));
        on("sportList", c -> {
            String month = c.s("date", "logDate");
            List<JsonObject> all = records(c, "sport", "timeStart");
            if (month != null) all.removeIf(s -> !String.valueOf(str(s, "logDate")).startsWith(month));
            c.put("dataList", all);
        });
        // ---- mood ----
        on("moodList", c -> {
            long person = ApiFamily.readable(c, c.familyId()).get("familyId").getAsLong();
            JsonArray out = new JsonArray();
            for (JsonObject m : c.db.all("mood")) {
                List<JsonObject> mine = newest(c.db.find("userMood", x -> eq(x, "_familyId", person) && eq(x, "moodId", num(m, "moodId"))), "logTime");
                JsonObject v = m.deepCopy();
                v.addProperty("count", mine.size());
                if (!mine.isEmpty()) v.add("logTime", mine.get(0).get("logTime"));
                out.add(v);
            }
            c.put("dataList", out);
        });
        on("userMoodAdd", c -> {
            long person = ApiFamily.member(c, c.familyId()).get("familyId").getAsLong();
            List<Long> moods = ids(c.a("moodIds"));
            if (moods.isEmpty()) throw new Fail("请选择心情");
            for (long id : moods) {
                JsonObject m = c.db.get("mood", id);
                if (m == null) continue;
                c.db.add("userMood", obj("moodId", id, "moodName", str(m, "moodName"), "tempName", str(m, "moodName"),
                        "logTime", now(), "_familyId", person, "_owner", c.uid()));
            }
        });
        on("userMoodList", c -> {
            long person = ApiFamily.readable(c, c.familyId()).get("familyId").getAsLong();
            String from = c.s("dateStart"), to = c.s("dateEnd");
            // one row per mood recorded in the range, with how many times (count), most first
            Map<Long, JsonObject> byMood = new LinkedHashMap<>();
            for (JsonObject r : newest(c.db.find("userMood", x -> eq(x, "_familyId", person) && inRange(str(x, "logTime"), from, to)), "logTime")) {
                JsonObject v = byMood.computeIfAbsent(num(r, "moodId"), k -> r.deepCopy());
                v.addProperty("count", num(v, "count") + 1);
            }
            c.put("dataList", sorted(new ArrayList<>(byMood.values()), Comparator.comparingLong((JsonObject v) -> num(v, "count")).reversed()));
        });
        // ---- meals ----
        on("foodAdd", c -> {
            JsonObject f = add(c, "food", "logTime", "eatType", "logDate", "content");
            f.add("imgList", images(c.db, c.a("imgList")));
            if (!f.has("logDate")) f.addProperty("logDate", today());
        });
        on("foodList", c -> {
            String day = c.s("logDate");
            List<JsonObject> all = records(c, "food", "logTime");
            if (day != null) all.removeIf(f -> !day.equals(str(f, "logDate")));
            c.page("dataList", sorted(all, Comparator.comparing((JsonObject f) -> str(f, "logDate") + " " + str(f, "logTime")).reversed()));
        });
        // ---- diaries and hospital records ----
        on("healthDiaryPub", c -> {
            JsonObject person = ApiFamily.member(c, c.familyId());
            JsonObject d = c.copy("imgList", "userId", "familyId");
            d.add("recList", images(c.db, c.a("imgList")));
            d.addProperty("numImg", d.getAsJsonArray("recList").size());
            if (!d.has("busiType")) d.addProperty("busiType", DIARY);
            if (!present(d.get("timePublish"))) d.addProperty("timePublish", now());
            if (num(d, "addUser") == 0) d.addProperty("addUser", c.uid());
            d.addProperty("_familyId", num(person, "familyId"));
            c.db.add("diary", d);
        });
        on("healthDiaryList", c -> c.page("dataList", diaries(c, c.l("busiType"), c.l("addUser"))));
        on("healthReportList", c -> c.put("dataList", diaries(c, MEDICAL, c.l("addUser"))));
        on("healthDiaryUpdate", c -> {
            JsonObject d = diary(c);
            JsonArray urls = new JsonArray();
            for (JsonElement e : c.a("urlList")) urls.add(e);
            urls.addAll(images(c.db, c.a("imgList")));
            if (c.has("content")) d.addProperty("content", c.s("content"));
            d.add("recList", urls);
            d.addProperty("numImg", urls.size());
            c.put("data", d);
        });
        on("healthDiaryDel", c -> c.db.remove(diary(c)));
        // ---- medication ----
        on("medicineHistoryAdd", c -> saveMedicine(c, null));
        on("medicineHistoryUpdate", c -> {
            JsonObject m = c.db.get("medicine", c.l("mhisId"));
            if (m == null) throw new Fail("用药记录不存在");
            ApiFamily.member(c, num(m, "_familyId"));
            saveMedicine(c, m);
        });
        on("medicineHistoryDel", c -> {
            JsonObject m = c.db.get("medicine", c.l("mhisId"));
            if (m == null) throw new Fail("用药记录不存在");
            ApiFamily.member(c, num(m, "_familyId"));
            c.db.remove(m);
        });
        on("medicineHistoryList", c -> {
            long person = ApiFamily.readable(c, c.familyId()).get("familyId").getAsLong();
            c.page("dataList", newest(c.db.find("medicine", m -> eq(m, "_familyId", person)), "timeCreate"));
        });
        on("medicineLogAdd", c -> {
            JsonObject m = c.db.get("medicine", c.l("mhisId"));
            if (m == null) throw new Fail("用药记录不存在");
            ApiFamily.member(c, num(m, "_familyId"));
            c.db.add("medicineLog", obj("mhisId", num(m, "mhisId"), "mhisIndex", c.l("mhisIndex"),
                    "timeEat", c.s("timeEat") == null ? now() : c.s("timeEat"), "userId", num(m, "userId"),
                    "medicineObj", m.deepCopy(), "_familyId", num(m, "_familyId")));
        });
        on("medicineLogList", c -> {
            long person = ApiFamily.readable(c, c.familyId()).get("familyId").getAsLong();
            String from = c.s("startDate"), to = c.s("endDate");
            c.page("dataList", newest(c.db.find("medicineLog", x -> eq(x, "_familyId", person) && inRange(str(x, "timeEat"), from, to)), "timeEat"));
        });
        // ---- overview, calendar, report ----
        on("userHealthDataGet", c -> {
            long p = ApiFamily.readable(c, c.familyId()).get("familyId").getAsLong();
            putFirst(c, "bloodPressureObj", latest(c, "pressure", p, "timeTest"));
            putFirst(c, "weightObj", latest(c, "weight", p, "timeTest"));
            putFirst(c, "foodObj", latest(c, "food", p, "logTime"));
            putFirst(c, "sportObj", latest(c, "sport", p, "timeStart"));
            putFirst(c, "diaryObj", newest(c.db.find("diary", d -> eq(d, "_familyId", p) && !eq(d, "busiType", MEDICAL)), "timePublish"));
            putFirst(c, "medicalObj", newest(c.db.find("diary", d -> eq(d, "_familyId", p) && eq(d, "busiType", MEDICAL)), "timePublish"));
            putFirst(c, "medicineLogObj", latest(c, "medicineLog", p, "timeEat"));
            putFirst(c, "userMoodObj", latest(c, "userMood", p, "logTime"));
            List<JsonObject> sugars = latest(c, "sugar", p, "timeTest");
            if (!sugars.isEmpty()) {
                String day = String.valueOf(str(sugars.get(0), "timeTest")).substring(0, 10);
                sugars.removeIf(s -> !String.valueOf(str(s, "timeTest")).startsWith(day));
            }
            c.put("sugarList", sugars);
        });
        on("userHealthDataListByDate", c -> {
            long p = ApiFamily.readable(c, c.familyId()).get("familyId").getAsLong();
            String day = c.s("date") == null ? today() : paddedDay(c.s("date"));
            c.put("bloodPressureList", onDay(c, "pressure", p, "timeTest", day));
            c.put("sugarList", onDay(c, "sugar", p, "timeTest", day));
            c.put("weightList", onDay(c, "weight", p, "timeTest", day));
            c.put("foodList", onDay(c, "food", p, "logDate", day));
            c.put("userMoodList", onDay(c, "userMood", p, "logTime", day));
            c.put("medicineLogList", onDay(c, "medicineLog", p, "timeEat", day));
            List<JsonObject> diaries = onDay(c, "diary", p, "timePublish", day);
            c.put("diaryList", diaries.stream().filter(d -> !eq(d, "busiType", MEDICAL)).collect(java.util.stream.Collectors.toList()));
            c.put("medicalList", diaries.stream().filter(d -> eq(d, "busiType", MEDICAL)).collect(java.util.stream.Collectors.toList()));
            c.put("sportList", onDay(c, "sport", p, "logDate", day));
            JsonObject person = c.db.get("family", p);
            long uid = person == null ? 0 : num(person, "userId");
            List<JsonObject> plans = ApiDoctor.joinedPlans(c.db, uid, 1);
            c.put("planList", plans);
            JsonArray items = new JsonArray();
            for (JsonObject pl : plans) for (JsonObject it : ApiDoctor.planItems(c.db, num(pl, "planId"), uid)) items.add(it);
            c.put("planItemList", items);
        });
        on("perReportGet", c -> {
            long p = ApiFamily.readable(c, c.familyId()).get("familyId").getAsLong();
            long type = c.l("reportType", "type");
            String remark;
            if (type == 2) {
                List<JsonObject> s = latest(c, "sugar", p, "timeTest");
                if (s.isEmpty()) throw new Fail("暂无血糖记录");
                int level = sugarLevel(s.get(0));
                remark = "最近一次血糖 " + str(s.get(0), "bsValue") + " mmol/L（" + str(s.get(0), "timeTest") + "），"
                        + (level > 0 ? "高于正常范围，建议控制饮食并咨询医生。" : level < 0 ? "低于正常范围，注意及时补充能量。" : "处于正常范围，请继续保持。");
            } else {
                List<JsonObject> b = latest(c, "pressure", p, "timeTest");
                if (b.isEmpty()) throw new Fail("暂无血压记录");
                long h = num(b.get(0), "preHigh"), l = num(b.get(0), "preLow");
                remark = "最近一次血压 " + h + "/" + l + " mmHg（" + str(b.get(0), "timeTest") + "），"
                        + (h >= 140 || l >= 90 ? "高于正常范围，建议复测并咨询医生。" : h < 90 || l < 60 ? "低于正常范围，注意休息。" : "处于正常范围，请继续保持。");
            }
            c.put("perReportObj", obj("remark", remark));
        });
    }

    /** Stores a record of the person in the request (familyId) with the given fields; answers nothing else. */
    static JsonObject add(Api.Call c, String kind, String timeField, String... fields) {
        JsonObject person = ApiFamily.member(c, c.familyId());
        JsonObject r = new JsonObject();
        for (String f : fields) if (c.has(f)) r.add(f, c.req.get(f));
        if (c.has(timeField)) r.add(timeField, c.req.get(timeField));
        if (!present(r.get(timeField))) r.addProperty(timeField, timeField.equals("logTime") ? now().substring(11, 16) : now());
        r.addProperty("isPublic", num(person, "publicStatus"));
        r.addProperty("_familyId", num(person, "familyId"));
        r.addProperty("_owner", c.uid());
        return c.db.add(kind, r);
    }

    /** The person's records of a kind, newest first (caller must be family, or a doctor). */
    static List<JsonObject> records(Api.Call c, String kind, String timeField) {
        long p = ApiFamily.readable(c, c.familyId()).get("familyId").getAsLong();
        return latest(c, kind, p, timeField);
    }

    static List<JsonObject> latest(Api.Call c, String kind, long person, String timeField) {
        return newest(c.db.find(kind, r -> eq(r, "_familyId", person)), timeField);
    }

    static List<JsonObject> onDay(Api.Call c, String kind, long person, String field, String day) {
        return c.db.find(kind, r -> eq(r, "_familyId", person) && String.valueOf(str(r, field)).startsWith(day));
    }

    /** The calendar sends its day unpadded ("2024-3-5"); the records hold "2024-03-05 ...". */
    static String paddedDay(String day) {
        String[] p = day.trim().split("[- ]");
        return p.length < 3 ? day : String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    static void putFirst(Api.Call c, String field, List<JsonObject> items) {
        if (!items.isEmpty()) c.put(field, items.get(0));
    }

    static void counts(Api.Call c, int all, int normal, int high, int low) {
        c.put("times", all);
        c.put("normalTimes", normal);
        c.put("abnormalHighTimes", high);
        c.put("abnormalLowTimes", low);
    }

    /** -1 low, 0 normal, 1 high (fasting 3.9-6.1 mmol/L, otherwise 3.9-7.8). */
    static int sugarLevel(JsonObject s) {
        double v = dbl(s.get("bsValue"));
        long t = num(s, "bsType");
        double max = t == FASTING || t == DAWN ? 6.1 : 7.8;
        return v < 3.9 ? -1 : v > max ? 1 : 0;
    }

    static boolean inRange(String time, String from, String to) {
        if (time == null) return false;
        String day = paddedDay(time);
        return (from == null || day.compareTo(paddedDay(from)) >= 0) && (to == null || day.compareTo(paddedDay(to)) <= 0);
    }

    static List<JsonObject> diaries(Api.Call c, long busiType, long addUser) {
        long p = ApiFamily.readable(c, c.familyId()).get("familyId").getAsLong();
        return newest(c.db.find("diary", d -> eq(d, "_familyId", p) && (busiType == 0 || eq(d, "busiType", busiType))
                && (addUser == 0 || eq(d, "addUser", addUser))), "timePublish");
    }

    static JsonObject diary(Api.Call c) {
        JsonObject d = c.db.get("diary", c.l("diaryId", "id"));
        if (d == null) throw new Fail("日记不存在");
        ApiFamily.member(c, num(d, "_familyId"));
        return d;
    }

    /**
     * The app sends each reminder as a time of day in ms (read as UTC, "08:00" = 28800000); the server keeps it as a
     * Beijing wall-clock time and answers it as that time on 1970-01-01 in Beijing (UTC+8), which is how the app
     * reads the times back (as instants in the device's zone).
     */
    static String beijingTimes(String pillSec) {
        StringBuilder out = new StringBuilder();
        for (String v : pillSec.replaceAll("[\\[\\] ]", "").split(",")) {
            if (v.isEmpty()) continue;
            java.time.LocalTime t = java.time.LocalTime.ofNanoOfDay(Math.floorMod(Long.parseLong(v), 86400000L) * 1000000L);
            long ms = t.atDate(java.time.LocalDate.of(1970, 1, 1)).atZone(java.time.ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli();
            out.append(out.length() > 0 ? "," : "").append(ms);
        }
        return out.toString();
    }

    static void saveMedicine(Api.Call c, JsonObject m) {
        JsonObject person = m == null ? ApiFamily.member(c, c.familyId()) : c.db.get("family", num(m, "_familyId"));
        JsonObject in = c.copy("mhisId");
        if (in.has("pillSec")) in.addProperty("pillSec", beijingTimes(str(in, "pillSec")));
        if (m == null) {
            in.addProperty("timeCreate", now());
            in.addProperty("_familyId", num(person, "familyId"));
            in.addProperty("userId", num(person, "userId") != 0 ? num(person, "userId") : c.uid());
            in.addProperty("familyId", num(person, "familyId"));
            JsonObject unit = c.db.get("dict", num(in, "unit"));
            if (unit != null) in.addProperty("unitName", str(unit, "dictName"));
            c.db.add("medicine", in);
        } else {
            for (java.util.Map.Entry<String, JsonElement> e : in.entrySet()) if (!e.getKey().equals("userId") && !e.getKey().equals("familyId")) m.add(e.getKey(), e.getValue());
            JsonObject unit = c.db.get("dict", num(m, "unit"));
            if (unit != null) m.addProperty("unitName", str(unit, "dictName"));
        }
    }
}
