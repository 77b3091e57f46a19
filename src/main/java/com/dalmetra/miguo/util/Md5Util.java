package com.dalmetra.miguo.util;

import java.security.MessageDigest;

/**
 * Written from its caller (ImageLoader, which names cache files by the URL's MD5):
 * lower-case hex MD5 of a string.
 */
public class Md5Util {

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
