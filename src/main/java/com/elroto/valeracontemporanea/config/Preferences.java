package com.elroto.valeracontemporanea.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings in the default SharedPreferences, under keys named "Preferences.*". An unset
 * string reads as the text "null", an unset int as 0 and an unset boolean as true, since every
 * boolean flag here means "first time" while unset.
 */
public class Preferences {

    private static SharedPreferences prefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static String readStringConfig(Context ctx, String key) {
        return prefs(ctx).getString(key, "null");
    }

    public static void writeStringConfig(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static boolean readBooleanConfig(Context ctx, String key) {
        return prefs(ctx).getBoolean(key, true);
    }

    public static void writeBooleanConfig(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    public static int readIntConfig(Context ctx, String key) {
        return prefs(ctx).getInt(key, 0);
    }

    public static void writeIntConfig(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).apply();
    }
}
