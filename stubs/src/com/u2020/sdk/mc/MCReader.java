/*
 * Stand-in for the channel packaging library's MCReader (not served by any registry): reads the
 * channel from the installed APK's zip comment, written as "agentId,siteId".
 */
package com.u2020.sdk.mc;

import android.content.Context;

import java.util.zip.ZipFile;

public class MCReader {

    /**
     * The channel in the APK at ApplicationInfo.sourceDir, or null when there is none.
     */
    public static Channel getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            if (comment == null) {
                return null;
            }
            String[] ids = comment.trim().split(",");
            return new Channel(Integer.parseInt(ids[0].trim()), Integer.parseInt(ids[1].trim()));
        } catch (Exception e) {
            return null;
        }
    }
}
