package com.valdeza.ehealth.util;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Checks a mainland resident ID number (18 digits with check character, or the old 15-digit
 * form). validate returns "YES" for a valid number and a short reason otherwise; after "YES" the
 * card's sex and birthday are available. check is the same call as validate, getBirth the same as
 * getBirthday, and the fields sex and gender hold the same text (R.string.man / R.string.women).
 */
public class IdCardValidator {

    public static final String VALID = "YES";

    private static final List<String> PROVINCES = Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
            "65", "71", "81", "82", "91");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public String sex;
    public String gender;
    private String birthday;

    public String validate(String idCard) {
        sex = null;
        gender = null;
        birthday = null;
        if (idCard == null || idCard.trim().length() == 0) {
            return "身份证号码不能为空";
        }
        String id = idCard.trim().toUpperCase(Locale.US);
        String birth;
        if (id.length() == 18) {
            if (!id.matches("\\d{17}[0-9X]")) {
                return "18位身份证号码除最后一位外都应为数字";
            }
            birth = id.substring(6, 14);
        } else if (id.length() == 15) {
            if (!id.matches("\\d{15}")) {
                return "15位身份证号码都应为数字";
            }
            birth = "19" + id.substring(6, 12);
        } else {
            return "身份证号码长度应该为15位或18位";
        }
        if (!PROVINCES.contains(id.substring(0, 2))) {
            return "身份证地区编码错误";
        }
        SimpleDateFormat compact = new SimpleDateFormat("yyyyMMdd", Locale.US);
        compact.setLenient(false);
        Date birthDate;
        try {
            birthDate = compact.parse(birth);
        } catch (ParseException e) {
            return "身份证生日无效";
        }
        if (birthDate.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
            return "身份证生日不在有效范围";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            if (id.charAt(17) != CHECK_CODES.charAt(sum % 11)) {
                return "身份证校验码错误";
            }
        }
        int sexDigit = id.charAt(id.length() == 18 ? 16 : 14) - '0';
        sex = ISATApplication.getInstance().getString(sexDigit % 2 == 1 ? R.string.man : R.string.women);
        gender = sex;
        birthday = birth.substring(0, 4) + "-" + birth.substring(4, 6) + "-" + birth.substring(6, 8);
        return VALID;
    }

    public String check(String idCard) {
        return validate(idCard);
    }

    /** yyyy-MM-dd from the last valid number; null before a "YES". */
    public String getBirthday() {
        return birthday;
    }

    public String getBirth() {
        return getBirthday();
    }
}
