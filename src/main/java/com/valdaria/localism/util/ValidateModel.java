package com.valdaria.localism.util;

/**
 * Client-side input rules:
 * user name: 2-20 letters, digits or underscores;
 * password: 6-16 letters or digits;
 * e-mail: name@domain with at least one dot in the domain;
 * verification code: 4-8 digits;
 * isEquals: both strings non-null and equal.
 */
public class ValidateModel {

    public static boolean isuName(String s) {
        return s != null && s.matches("[A-Za-z0-9_]{2,20}");
    }

    public static boolean isEmail(String s) {
        return s != null && s.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");
    }

    public static boolean isPWD(String s) {
        return s != null && s.matches("[A-Za-z0-9]{6,16}");
    }

    public static boolean isCode(String s) {
        return s != null && s.matches("[0-9]{4,8}");
    }

    public static boolean isEquals(String a, String b) {
        return a != null && a.equals(b);
    }
}
