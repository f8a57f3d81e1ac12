package com.valdeza.ehealth.util;

import java.util.regex.Pattern;

/**
 * Mobile number check. isPhoneNumber and isValidPhone are the same check as isMobileNumber.
 */
public class PhoneUtil {

    /** 11 digits starting with 1 and a second digit 3 to 9, the mainland mobile number form. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean isPhoneNumber(String phone) {
        return isMobileNumber(phone);
    }

    public static boolean isValidPhone(String phone) {
        return isMobileNumber(phone);
    }
}
