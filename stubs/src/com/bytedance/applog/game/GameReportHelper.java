/*
 * Stand-in for the ad-attribution service's GameReportHelper (ByteDance AppLog, not served here):
 * each call records its game event with AppLog (AppLog.getEvents).
 */
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each event method turns its arguments into alternating key/value pairs, which record packs into
 * one JSONObject and passes with the event name to AppLog.onEventV3.
 */
public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        record("register", "method", method, "is_success", isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        record("log_in", "method", method, "is_success", isSuccess);
    }

    public static void onEventCreateGameRole(String roleId) {
        record("create_gamerole", "gamerole_id", roleId);
    }

    public static void onEventUpdateLevel(int level) {
        record("update_level", "level", level);
    }

    public static void onEventQuest(String questId, String questType, String questName, int questNo,
                                    boolean isSuccess, String description) {
        record("quest", "quest_id", questId, "quest_type", questType, "quest_name", questName,
                "quest_no", questNo, "is_success", isSuccess, "description", description);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId,
                                       int contentNumber, String paymentChannel, String currency,
                                       boolean isSuccess, int currencyAmount) {
        record("purchase", "content_type", contentType, "content_name", contentName,
                "content_id", contentId, "content_num", contentNumber, "payment_channel", paymentChannel,
                "currency", currency, "is_success", isSuccess, "currency_amount", currencyAmount);
    }

    /**
     * keysAndValues: key, value, key, value...
     */
    private static void record(String event, Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // Every caller passes an even count, so i + 1 stays in range; a null string value
                // makes org.json drop that key rather than store it.
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // only a NaN or infinite number fails, and no param here is one
        }
        AppLog.onEventV3(event, params);
    }
}
