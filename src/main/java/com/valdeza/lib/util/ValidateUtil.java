package com.valdeza.lib.util;

public class ValidateUtil {

    /** A password is 6 to 15 characters long (the rule the set-password screen states). */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 15;
    }
}
