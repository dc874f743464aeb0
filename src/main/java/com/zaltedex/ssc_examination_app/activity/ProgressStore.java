/*
 * Reads and writes two ints in the private "progress" SharedPreferences file. Each call fetches
 * the preferences anew, and both values read as 0 until something is written.
 */
package com.zaltedex.ssc_examination_app.activity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Two ids kept in the preferences: the stored count, the highest question id stored, and the last
 * stored id, above which MainActivity counts questions as new.
 */
public class ProgressStore {
    private static final String PREFS = "progress";
    private static final String STORED_COUNT = "storedCount";
    private static final String LAST_STORED_ID = "lastStoredId";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getStoredCount(Context context) {
        return prefs(context).getInt(STORED_COUNT, 0);
    }

    public static void setStoredCount(int id, Context context) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read straight after sees the new value.
        prefs(context).edit().putInt(STORED_COUNT, id).apply();
    }

    public static int getLastStoredId(Context context) {
        return prefs(context).getInt(LAST_STORED_ID, 0);
    }

    public static void setLastStoredId(int id, Context context) {
        prefs(context).edit().putInt(LAST_STORED_ID, id).apply();
    }
}
