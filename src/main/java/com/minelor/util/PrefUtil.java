/*
 * Every call opens the private edz_pref file through the given Context. Each put commits
 * synchronously, so the value is written when the call returns.
 */
package com.minelor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences file.
 */
public class PrefUtil {

    private static final String PREF_NAME = "edz_pref";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the saved value, or "" when there is none
     */
    public static String getString(String key, Context context) {
        return getPref(context).getString(key, "");
    }

    public static void putString(String key, String value, Context context) {
        // commit blocks the calling thread until the write ends and returns whether it succeeded;
        // that result is not used here.
        getPref(context).edit().putString(key, value).commit();
    }

    /**
     * @return the saved value, or 0 when there is none
     */
    public static int getInt(String key, Context context) {
        return getPref(context).getInt(key, 0);
    }

    public static void putInt(String key, int value, Context context) {
        getPref(context).edit().putInt(key, value).commit();
    }
}
