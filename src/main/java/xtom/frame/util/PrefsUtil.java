/*
 * Reads and writes single values in the private SharedPreferences file named sp, opening it
 * through the given context on every call. Each write commits synchronously and ignores the
 * returned success flag. Getters return the type's default (null, false or 0) when the key is
 * absent, and most of them also do so when the context is null, while setters and removals use the
 * context without a null check.
 */
package xtom.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 配置
 */
public class PrefsUtil {
    /**
     * Keys share one namespace across all types in the file, so writing a string under a key used
     * by putInt2 replaces the int.
     */
    public static void putString2(Context context, String key, String value) {
        SharedPreferences share = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        share.edit().putString(key, value).commit();
    }

    public static void putFloat2(Context context, String key, float value) {
        SharedPreferences share = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        share.edit().putFloat(key, value).commit();
    }

    public static String getString2(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        // Returns null when the key is absent, and unlike the other getters it has no null-context
        // guard.
        return share.getString(key, null);
    }

    public static boolean getBoolean2(Context context, String key) {
        if (context != null) {
            SharedPreferences share = context.getSharedPreferences("sp",
                    Context.MODE_PRIVATE);
            return share.getBoolean(key, false);
        } else {
            return false;
        }
    }

    public static int getInt2(Context context, String key) {
        if (context != null) {
            SharedPreferences share = context.getSharedPreferences("sp",
                    Context.MODE_PRIVATE);
            // A stored 0 and a missing key both read as 0; getIntWithDefault with a sentinel
            // default tells them apart.
            return share.getInt(key, 0);
        } else {
            return 0;
        }
    }

    /**
     * 设置整数默认值
     */
    public static int getIntWithDefault(Context context, String key, int defaultValue) {
        if (context != null) {
            SharedPreferences share = context.getSharedPreferences("sp",
                    Context.MODE_PRIVATE);
            // defaultValue is returned only when the key is missing from the file.
            return share.getInt(key, defaultValue);
        } else {
            return 0;
        }
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        SharedPreferences share = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        share.edit().putBoolean(key, value).commit();
    }

    public static void putInt2(Context context, String key, int value) {
        SharedPreferences share = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        share.edit().putInt(key, value).commit();
    }

    public static void putLong2(Context context, String key, long value) {
        SharedPreferences share = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        share.edit().putLong(key, value).commit();
    }

    /**
     * Reading a key written by putInt2 through getLong2 makes SharedPreferences throw
     * ClassCastException, since each key keeps the type it was written with.
     */
    public static long getLong2(Context context, String key) {
        if (context != null) {
            SharedPreferences share = context.getSharedPreferences("sp",
                    Context.MODE_PRIVATE);
            return share.getLong(key, 0);
        } else {
            return 0;
        }
    }

    public static float getFloat2(Context context, String key) {
        if (context != null) {
            SharedPreferences share = context.getSharedPreferences("sp",
                    Context.MODE_PRIVATE);
            return share.getFloat(key, 0);
        } else {
            return 0;
        }
    }

    /**
     * delete and remove2 perform the same removal on the same file.
     */
    public static void delete(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        share.edit().remove(key).commit();
    }

    /**
     * The set is stored as given; getStringSet2 returns null when the key is absent.
     */
    public static void putStringSet2(Context context, String key, Set<String> value) {
        SharedPreferences share = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        share.edit().putStringSet(key, value).commit();
    }

    /**
     * 获取Set集合
     */
    public static Set<String> getStringSet2(Context context, String key) {
        if (context != null) {
            SharedPreferences share = context.getSharedPreferences("sp",
                    Context.MODE_PRIVATE);
            return share.getStringSet(key, null);
        } else {
            return null;
        }
    }

    public static void remove2(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        share.edit().remove(key).commit();
    }
}
