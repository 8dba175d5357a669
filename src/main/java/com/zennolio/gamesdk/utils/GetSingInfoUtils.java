/*
 * Hashes the first signing certificate the package manager reports for the app with MD5, SHA1 or
 * SHA256 and turns the digest into hex through MD5Utils.bytesToHex. Each public method hands its
 * algorithm name to one shared digest helper.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melrozo.mobile.cachewebviewlib.utils.MD5Utils;

import java.security.MessageDigest;

/**
 * Digests of the app's signing certificate, in lower-case hex; "" when it has none.
 */
public class GetSingInfoUtils {

    public static String signatureMD5(Context context) {
        return digest(context, "MD5");
    }

    public static String signatureSHA1(Context context) {
        return digest(context, "SHA1");
    }

    public static String signatureSHA256(Context context) {
        return digest(context, "SHA256");
    }

    private static String digest(Context context, String algorithm) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only signatures[0] is hashed, so an app with several signers gets the first one's
            // digest.
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance(algorithm).digest(info.signatures[0].toByteArray());
            return MD5Utils.bytesToHex(digest, false);
        } catch (Exception e) {
            return "";
        }
    }
}
