/*
 * Registers itself in a static field in onCreate so any code can reach it through getInstance().
 * It lazily builds one Volley RequestQueue and one analytics Tracker, each under the instance's
 * lock.
 */
package com.zaltedex.ssc_examination_app.dbhelper;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the one Volley queue that every download goes through and the analytics
 * tracker.
 */
public class AppController extends Application {

    private static AppController instance;
    private RequestQueue requestQueue;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until the platform has run this onCreate.
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * Called from the services' worker threads too, so the queue is made once under the lock.
     */
    public synchronized <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    /**
     * Synchronized like the queue method, so concurrent first calls still create only one tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_TRACKING_ID");
        }
        return tracker;
    }
}
