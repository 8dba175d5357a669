/*
 * Hashes a string with MD5 and renders the digest as hex text, uppercase unless the caller asks
 * otherwise.
 */
package com.melrozo.mobile.cachewebviewlib.utils;

import java.security.MessageDigest;

public class MD5Utils {

    public static String bytesToHex(byte[] bytes, boolean uppercase) {
        StringBuffer md5str = new StringBuffer();

        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            // Java bytes are signed, so adding 256 maps -1 to 255; values below 16 get a leading
            // zero, so byte 10 becomes 0a and every byte gives exactly two characters.
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        if (uppercase) {
            return md5str.toString().toUpperCase();
        } else {
            return md5str.toString().toLowerCase();
        }
    }

    public static String getMD5(String content) {
        return getMD5(content, true);
    }

    public static String getMD5(String content, boolean uppercase) {
        String res = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(content.getBytes());
            res = bytesToHex(bytes, uppercase);
        } catch (Exception ex) {
            // Any failure, including a null content, is logged and leaves the empty result.
            ex.printStackTrace();
        }
        return res;
    }
}
