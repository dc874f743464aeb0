/*
 * Launch screen that runs first-install setup, subscribes to Firebase topic messages once, and
 * opens MainActivity after one second. On the very first run it gives both ProgressStore counters
 * the current highest question id, so no question counts as new yet, and starts MyService. The
 * database field is opened in onCreate, replaced by each getMaxQuestionId call and closed in
 * onDestroy.
 */
package com.zaltedex.ssc_examination_app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltedex.ssc_examination_app.R;
import com.zaltedex.ssc_examination_app.dbhelper.AppController;
import com.zaltedex.ssc_examination_app.dbhelper.DatabaseHelper;
import com.zaltedex.ssc_examination_app.service.MyService;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

@SuppressLint("HandlerLeak")
public class SplashActivity extends Activity {
    private static final String databaseName = AppConfig.getDatabaseName();
    SharedPreferences prefs;
    private SQLiteDatabase database;
    TextView loadingText;
    private Tracker analyticsTracker;

    /**
     * Opens a helper and replaces the database field on every call, closing the one before.
     */
    public int getMaxQuestionId() {
        database.close();
        database = new DatabaseHelper(this, databaseName)
                .open();
        // MAX(_id) always yields one row, so moveToFirst succeeds even when there are no
        // questions.
        Cursor cc = database.rawQuery("select MAX(_id) as maxidapp from questions", null);
        cc.moveToFirst();
        int maxidapp = cc.getInt(0);
        cc.close();
        return maxidapp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        loadingText = findViewById(R.id.loading);

        // Must be open before getMaxQuestionId runs, because that method closes it first.
        database = new DatabaseHelper(SplashActivity.this, databaseName).open();

        analyticsTracker = ((AppController)getApplication()).getDefaultTracker();
                analyticsTracker.setScreenName(""+this.getClass().getSimpleName());
                analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        // MyPrefs only marks the first run through nameKey; the progress counters themselves are
        // kept by ProgressStore.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        // Runs only while nameKey is absent. Both counters get the same maximum, for example 800
        // and 800, so MainActivity reports no new questions until a sync raises the maximum.
        // getMaxQuestionId runs twice here and reopens the database each time.
        if (!prefs.contains("nameKey")) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("nameKey", getString(R.string.app_name) + "_prefs");
            ProgressStore.setStoredCount(getMaxQuestionId(), this.getBaseContext());
            ProgressStore.setLastStoredId(getMaxQuestionId(), this.getBaseContext());
            edit.apply();
            this.startService(new Intent(SplashActivity.this, MyService.class));
        }

        // This local variable hides the prefs field. It points to the app_name + "_prefs" file,
        // which MainActivity also writes.
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences(this.getString(R.string.app_name) + "_prefs", Context.MODE_PRIVATE);

        String regid = prefs.getString("regId", "no");
        // "no" marks a device that has not subscribed yet. It subscribes to the plain topic and to
        // the topic name with AppConfig's version appended, so a version of 3 adds the suffix 3.
        if (regid.equals("no")) {
            FirebaseApp.initializeApp(getApplicationContext());
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(getResources().getString(R.string.topic_firebase_msg));
            int bversion = AppConfig.getTopicVersion();
            String topicmsg = getResources().getString(R.string.topic_firebase_msg) + bversion;
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(topicmsg);

            SharedPreferences.Editor edit = prefs.edit();
            // Storing the token skips this block on later launches. If getToken returns null,
            // putString with null removes the key and the next launch subscribes again.
            edit.putString("regId", FirebaseInstanceId.getInstance().getToken());
            edit.apply();
        }

        // MainActivity opens after 1000 ms. This activity is not finished, so it stays below
        // MainActivity in the back stack.
        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer.
             */

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(i);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Closes whichever connection the field last held: the one from onCreate or a replacement
        // made by getMaxQuestionId.
        database.close();
        super.onDestroy();
    }
}
