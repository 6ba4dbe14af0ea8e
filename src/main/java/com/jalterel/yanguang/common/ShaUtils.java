package com.jalterel.yanguang.common;

import java.nio.charset.Charset;

/**
 * Hashes passwords before they are sent.
 */
public class ShaUtils {

    public static String encryptByMD5(String text) {
        return text == null ? null : MD5.getMessageDigest(text.getBytes(Charset.forName("UTF-8")));
    }
}
