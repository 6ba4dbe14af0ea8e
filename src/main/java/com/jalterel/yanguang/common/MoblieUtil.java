/*
 * Checks the format of user input with regular expressions; every check is false for null.
 */
package com.jalterel.yanguang.common;

import java.util.regex.Pattern;

/**
 * 手机号、邮箱、昵称格式校验
 */
public class MoblieUtil {

    /** 11 位中国大陆手机号 */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    public static boolean isEmailNO(String email) {
        // Needs a local part of word characters, dots, plus signs or hyphens, and a domain with at
        // least one dot.
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    /** 昵称: 1-16 位汉字、字母、数字或下划线 */
    public static boolean isNikeName(String name) {
        return name != null && Pattern.matches("^[\\u4e00-\\u9fa5\\w]{1,16}$", name);
    }
}
