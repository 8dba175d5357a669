/*
 * Reads and writes values in one private SharedPreferences file, picking the typed putter or
 * getter from the value's runtime type. Whole objects are stored as JSON text through JsonUtils.
 * Every write uses commit, so it reaches disk before the call returns.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the SDK's SharedPreferences; the type of the default picks the stored type.
 */
public class SPUtils {

    private static final String FILE_NAME = "xinxin_share_data";
    public static final String MEDIA_SITE_ID = "MEDIA_SITE_ID";

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Integer, Boolean, Float and Long get their own putters; anything else, Double included,
        // is stored as its String.valueOf text, so a null object is stored as "null".
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        editor.commit();
    }

    /**
     * Pass a default of the type that was put; a key stored as another type makes the typed getter
     * throw ClassCastException.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Any other default is cast to String, so a Double default throws here, while a null
        // default reads the key as a String.
        return sp.getString(key, (String) defaultObject);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    public static void putObj(Context context, String key, Object object) {
        prefs(context).edit().putString(key, JsonUtils.toJson(object)).commit();
    }

    /**
     * The object kept as JSON under key, or defaultObject when there is none.
     */
    public static Object getObj(Context context, String key, Object defaultObject, Class<?> clazz) {
        String json = prefs(context).getString(key, null);
        // JSON that parses to null, such as the text "null", returns null rather than
        // defaultObject.
        return json == null ? defaultObject : JsonUtils.fromJson(json, clazz);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
