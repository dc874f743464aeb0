/*
 * Supplies fixed settings through static getters: the database file name, a topic version number
 * and the question server's base URL. An instance holding a Context answers whether the device has
 * a connected network.
 */
package com.zaltedex.ssc_examination_app.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The app's settings, and whether the device is online: ads, analytics and downloads run only then.
 */
public class AppConfig {
    private final Context context;

    public AppConfig(Context context) {
        this.context = context;
    }

    public static String getDatabaseName() {
        return "ssc_quiz.db";
    }

    public static int getTopicVersion() {
        return 3;
    }

    /**
     * The question server, by default the one in stubs/server on this machine; the system property
     * "ssc.server" points elsewhere.
     */
    public static String getBaseUrl() {
        // The property is read on every call, so setting it at run time, as the tests do,
        // redirects every later request.
        return System.getProperty("ssc.server", "http://127.0.0.1:8089/");
    }

    /**
     * True when the device has a connected network.
     */
    public boolean isAdsEnabled() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline instead of throwing.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
