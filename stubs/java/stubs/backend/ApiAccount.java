// Part of the backend stand-in: account endpoints (verification codes, registration, login, profile, QR code,
// password, phone, identity checks, app version, feedback, file upload).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import static stubs.backend.Api.*;

final class ApiAccount {

    static final long USER = 1003104L, DOCTOR = 1003105L, PHONE_ACCOUNT = 1010102L;
    private static final long CODE_TTL = 10 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        open("verifyCodeSend", c -> {
            String phone = c.s("phone", "mobile", "account");
            long type = c.l("type", "codeType", "busiType");
            if (phone == null || !phone.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
            boolean known = byPhone(c.db, phone) != null;
            if ((type == 1000100100L || type == 1000100112L) && known) throw new Fail("该手机号已注册");
            if (type == 1000100102L && !known) throw new Fail("该手机号未注册");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            String key = UUID.randomUUID().toString().replace("-", "");
            c.db.codes.put(key, new String[]{phone, code, String.valueOf(System.currentTimeMillis() + CODE_TTL)});
            // The SMS goes to a phone (a device): the code is written to the server's log instead.
            System.out.println("[backend] SMS verification code for " + phone + " (type " + type + "): " + code);
            c.put("key", key);
        });
        open("verifyCodeCheck", c -> checkCode(c, c.s("phone", "mobile")));
        open("userRegist", c -> {
            String phone = c.s("phone", "mobile", "account");
            checkCode(c, phone);
            if (byPhone(c.db, phone) != null) throw new Fail("该手机号已注册");
            JsonObject u = newUser(c.db, phone, USER);
            u.addProperty("_imei", c.s("imei", "equId", "deviceId"));
            String pwd = c.s("pwd", "password");
            if (pwd != null) setPassword(u, pwd);
            session(c, u);
        });
        open("userLogin", c -> {
            String account = c.s("account", "phone", "mobile", "userName", "loginName", "userId");
            String code = c.s("code", "pwd", "password");
            long identify = c.l("identify", "loginType", "type");
            JsonObject u;
            if (identify == 3) {
                u = user(c.db, num(new com.google.gson.JsonPrimitive(account == null ? "0" : account)));
                // the app digests userId + imei as Java joins them: a device without an IMEI sends none and joins "null"
                JsonElement imei = c.req.get("imei");
                if (u == null || code == null || !code.equalsIgnoreCase(md5hex(account + (imei == null || imei.isJsonNull() ? "null" : str(imei))))) {
                    throw new Fail("自动登录失败，请重新登录");
                }
            } else if (identify == 2) {
                checkCode(c, account);
                u = byPhone(c.db, account);
                if (u == null) throw new Fail("该手机号未注册");
            } else {
                u = byPhone(c.db, account);
                String pwd = str(u, "_pwd");
                if (u == null || pwd == null || code == null || !pwd.equalsIgnoreCase(code)) throw new Fail("账号或密码错误");
            }
            if (c.has("imei")) u.addProperty("_imei", c.s("imei"));
            session(c, u);
        });
        on("userAccount", c -> c.put("account", wallet(c.me())));
        on("userInfoGet", c -> {
            long id = c.l("userId");
            JsonObject u = id == 0 || id == c.uid() ? c.me() : user(c.db, id);
            if (u == null && c.l("familyId") != 0) {
                JsonObject f = c.db.get("family", c.l("familyId"));
                u = f == null ? null : user(c.db, num(f, "userId"));
            }
            if (u == null) throw new Fail("用户不存在");
            c.put("userObj", pubUser(u));
        });
        on("userQrCodeGet", c -> {
            JsonObject u = c.l("userId") == 0 ? c.me() : user(c.db, c.l("userId"));
            if (u == null) throw new Fail("用户不存在");
            // QREvent.img: the Base64 text of a QR picture of the user's invitation link (ShareUtil.getRegisterUrl)
            c.put("img", qrPicture("http://smanager.health-app.example/m/regist_user.aspx?from=other&userid=" + num(u, "userId")));
        });
        on("userUpdate", c -> {
            JsonObject u = c.me();
            for (String k : new String[]{"nickName", "userName", "birth", "blood", "idCard", "email", "link",
                    "regProv", "regCity", "regCounty"}) {
                if (c.has(k)) u.addProperty(k, c.s(k));
            }
            for (String k : new String[]{"gender", "height", "weight"}) if (c.has(k)) u.addProperty(k, c.l(k));
            JsonObject self = c.db.get("family", num(u, "familyId"));
            if (self != null) syncSelf(u, self);
        });
        on("userPwdReset", c -> setPassword(c.me(), required(c.s("pwd", "password", "newPwd"))));
        on("userPwdUpdate", c -> setPassword(c.me(), required(c.s("pwd", "password", "newPwd", "pwdNew"))));
        on("userPhoneChange", c -> {
            String phone = c.s("phone", "mobile");
            checkCode(c, phone);
            JsonObject other = byPhone(c.db, phone);
            if (other != null && other != c.user) throw new Fail("该手机号已被其他账号绑定");
            setPhone(c.me(), phone);
        });
        on("userAuthByMobile", c -> {
            String mobile = c.s("mobile", "phone");
            checkCode(c, mobile);
            String idCard = required(c.s("idcCode", "idCard"));
            JsonObject u = c.me();
            u.addProperty("idCard", idCard);
            u.addProperty("idCardAuth", idCard);
            JsonObject self = c.db.get("family", num(u, "familyId"));
            if (self != null) {
                self.addProperty("idCard", idCard);
                self.addProperty("idCardVerifyStatus", 1);
            }
            // contracts made offline for this ID card now belong to this account
            for (JsonObject s : c.db.find("sign", s -> idCard.equalsIgnoreCase(str(s, "clientIdCard")) && num(s, "userId") == 0)) {
                s.addProperty("userId", c.uid());
                s.addProperty("_owner", c.uid());
            }
        });
        on("dataAuth", c -> {
            checkCode(c, c.s("mobile", "phone"));
            JsonObject f = ApiFamily.member(c, c.l("familyId"));
            String idCard = required(c.s("idCard", "idcCode"));
            f.addProperty("idCard", idCard);
            f.addProperty("idCardVerifyStatus", 1);
            f.addProperty("link", c.s("mobile", "phone"));
        });
        open("checkAppVer", c -> {
            long mine = c.l("appNo", "verCode", "versionCode", "verNo", "code");
            JsonObject latest = null;
            for (JsonObject v : c.db.all("version")) if (latest == null || num(v, "appNo") > num(latest, "appNo")) latest = v;
            if (latest != null && num(latest, "appNo") > mine) c.put("verObj", latest);
        });
        on("feedback", c -> {
            long type = c.l("fbType", "type", "busiType");
            long busiId = c.l("busiId", "newsId");
            String content = c.s("content", "comment", "fbContent", "desp");
            if (content == null || content.trim().isEmpty()) throw new Fail("请输入内容");
            JsonObject fb = c.db.add("feedback", obj("fbType", type, "busiId", busiId, "content", content,
                    "contact", c.s("contact", "link", "phone"), "timeCreate", now(), "_owner", c.uid()));
            if (type == 1000107102L) {  // a comment on a news item (or a reply to a commenter)
                JsonObject to = user(c.db, c.l("userTo", "userReceive", "toUser", "replyUserId"));
                JsonObject cm = c.db.add("comment", obj("busiId", busiId, "comment", content, "timeCreate", now(),
                        "numGood", 0, "userSendObj", pubUser(c.user), "userReceiveObj", pubUser(to), "_owner", c.uid()));
                JsonObject news = c.db.get("news", busiId);
                if (news != null) news.addProperty("numComment", num(news, "numComment") + 1);
                c.put("comment", cm);
                c.put("fbId", num(cm, "commentId"));
            } else {
                c.put("fbId", num(fb, "fbId"));
            }
        });
        on("fileUpload", c -> {
            String data = required(c.s("file", "fileStr", "fileData", "filePath", "content", "img", "data"));
            long busiType = c.l("busiType", "userId", "type", "fileType");
            String url = image(c.db, data);
            if (busiType == 1004100100L) {  // the caller's avatar
                c.me().addProperty("photoUrl", url);
                if (isDoctor(c.user)) c.user.getAsJsonObject("expertObj").addProperty("photoUrl", url);
                JsonObject self = c.db.get("family", num(c.user, "familyId"));
                if (self != null) self.addProperty("photoUrl", url);
            }
            c.put("fileUrl", url);
        });
    }

    /** A PNG of the QR code of this text, as Base64. */
    static String qrPicture(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String required(String v) {
        if (v == null || v.trim().isEmpty()) throw new Fail("参数不完整");
        return v;
    }

    /** Checks key+code of a code sent by verifyCodeSend (and that it went to this phone); a code works once. */
    static void checkCode(Api.Call c, String phone) {
        String key = c.s("key", "codeKey", "verifyKey");
        String code = c.s("code", "verifyCode", "smsCode");
        String[] sent = key == null ? null : c.db.codes.get(key);
        if (sent == null || Long.parseLong(sent[2]) < System.currentTimeMillis()) throw new Fail("验证码已失效，请重新获取");
        if (code == null || !code.trim().equals(sent[1])) throw new Fail("验证码错误");
        if (phone != null && !phone.equals(sent[0])) throw new Fail("验证码与手机号不匹配");
        c.db.codes.remove(key);
    }

    static JsonObject byPhone(Store db, String phone) {
        if (phone == null) return null;
        return db.first("user", u -> phone.equals(str(u, "account")) || phone.equals(str(u, "mobile")));
    }

    /** A new account with its own family record (the person whose health data is kept). */
    static JsonObject newUser(Store db, String phone, long sysType) {
        JsonObject u = db.add("user", obj("account", phone, "mobile", phone,
                "nickName", "用户" + phone.substring(Math.max(0, phone.length() - 4)),
                "status", 1, "pwdStatus", 0, "sysType", sysType, "gender", 0, "_balance", 0));
        setPhone(u, phone);
        ensureSelf(db, u);
        return u;
    }

    static void ensureSelf(Store db, JsonObject u) {
        if (db.get("family", num(u, "familyId")) != null) return;
        JsonObject self = db.add("family", obj("userId", num(u, "userId"), "familyRelation", 0,
                "familyRelationName", "本人", "dataEditStatus", 1, "userDataEditStatus", 1, "verifyStatus", 1,
                "idCardVerifyStatus", str(u, "idCardAuth") == null ? 0 : 1, "publicStatus", 0,
                "_members", List.of(num(u, "userId")), "_self", true));
        u.addProperty("familyId", num(self, "familyId"));
        syncSelf(u, self);
    }

    static void syncSelf(JsonObject u, JsonObject self) {
        self.addProperty("name", name(u));
        for (String k : new String[]{"photoUrl", "birth", "blood", "idCard"}) if (u.has(k)) self.add(k, u.get(k));
        for (String k : new String[]{"gender", "height", "weight"}) self.addProperty(k, num(u, k));
        self.addProperty("link", str(u, "mobile"));
    }

    static void setPhone(JsonObject u, String phone) {
        u.addProperty("account", phone);
        u.addProperty("mobile", phone);
        JsonArray accounts = new JsonArray();
        accounts.add(obj("account", phone, "accountType", PHONE_ACCOUNT, "sysType", num(u, "sysType")));
        u.add("userAccountList", accounts);
    }

    static void setPassword(JsonObject u, String signature) {
        u.addProperty("_pwd", signature);
        u.addProperty("pwdStatus", 1);
    }

    /** Opens a session: LoginEvent/RegisterEvent fields tid, imUserSign, userObj. */
    static void session(Api.Call c, JsonObject u) {
        String tid = UUID.randomUUID().toString().replace("-", "");
        c.db.sessions.put(tid, num(u, "userId"));
        u.addProperty("_imSign", "im-" + num(u, "userId") + "-" + md5hex(tid).substring(0, 16));
        c.put("tid", tid);
        c.put("imUserSign", str(u, "_imSign"));
        c.put("userObj", pubUser(u));
    }

    /** WalletEvent.account: the funds of the user (8103100 = the balance usable for payments). */
    static JsonObject wallet(JsonObject u) {
        JsonArray funds = new JsonArray();
        funds.add(obj("fundType", 8103100L, "money", balance(u)));
        return obj("userId", num(u, "userId"), "money", balance(u), "funds", funds);
    }

    static double balance(JsonObject u) {
        return Math.round(dbl(u.get("_balance")) * 100) / 100.0;
    }

    /** Seed doctors: password -> the signature the app sends, sysType, own family record. */
    static void afterSeed(Store db) {
        for (JsonObject u : db.all("user")) {
            if (u.has("password")) {
                setPassword(u, pwdSignature(str(u, "password")));
                u.remove("password");
            }
            if (!u.has("_balance")) u.addProperty("_balance", 0);
            if (!u.has("status")) u.addProperty("status", 1);
            if (isDoctor(u)) {
                JsonObject e = u.getAsJsonObject("expertObj");
                e.addProperty("userId", num(u, "userId"));
                if (!u.has("sysType")) u.addProperty("sysType", DOCTOR);
                for (String k : new String[]{"userName", "nickName", "photoUrl", "titlesName", "officeTypeName",
                        "orgNames", "departmentName"}) {
                    if (!u.has(k) && e.has(k)) u.add(k, e.get(k));
                    if (!e.has(k) && u.has(k)) e.add(k, u.get(k));
                }
                if (!u.has("gender")) u.addProperty("gender", num(e, "gender"));
            }
            if (str(u, "account") != null) setPhone(u, str(u, "account"));
            ensureSelf(db, u);
        }
    }
}
