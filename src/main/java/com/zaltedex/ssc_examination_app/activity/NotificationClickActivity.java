/*
 * Sync screen that fetches new questions. onCreate reads the subject id, sets up analytics and the
 * banner, then either starts the download or goes back home. downloadQuestions sends the highest
 * local question id to the server through the shared Volley queue. The response handler inserts
 * each returned question, moves the ProgressStore counters forward, starts MyUpdateQuService and
 * posts a notification when rows were added. The database field is shared by the handler and
 * reopened by each getMaxQuestionId call, and subjectId is carried back in each MainActivity
 * intent.
 */
package com.zaltedex.ssc_examination_app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.zaltedex.ssc_examination_app.R;
import com.zaltedex.ssc_examination_app.dbhelper.AppController;
import com.zaltedex.ssc_examination_app.dbhelper.DatabaseHelper;
import com.zaltedex.ssc_examination_app.service.MyUpdateQuService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches questions newer than the local maximum id, stores them, and reports the count. It then
 * always returns to MainActivity once a response or an error arrives.
 */
public class NotificationClickActivity extends Activity {
    private NotificationManager mNotificationManager;
    private static final String databaseName = AppConfig.getDatabaseName();
    private SQLiteDatabase database;
    /**
     * ProgressStore's stored count, read after the inserts and compared with the new highest id.
     */
    int storedCount;
    int newCount;
    /**
     * Taken from the launching intent's subjectid extra, 0 when it is absent, and handed back to
     * MainActivity.
     */
    int subjectId;
    TextView waitText;
    private Tracker analyticsTracker;
    private AdView adView;
    /**
     * Same source as in MainActivity; here it also decides whether the download runs at all.
     */
    Boolean adsEnabled = false;
    AppConfig appConfig;

    /**
     * Starts MainActivity at once in a cleared task, then posts a notification whose tap reopens
     * it with the same intent.
     */
    private void showUpdateNotification(Integer nq) {

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("subjectid", subjectId);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(notificationIntent);

        // Request code 0 and flags 0; the pending intent wraps notificationIntent together with
        // its task flags.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Random r = new Random();
        // nextInt(9999) gives 0 to 9998, so ids run from 1 to 9999. A fresh random id usually
        // keeps earlier update notifications from being replaced.
        int notificationId = r.nextInt((9999 - 1) + 1) + 1;

        // update the icon and notification message
        NotificationCompat.Builder builderupdate = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_add)
                .setContentTitle(getString(R.string.app_name) + " Updated")
                .setContentText("New " + nq + " questions added.")
                .setTicker(getString(R.string.app_name) + " : New " + nq + " questions added !");
        // The notification is dismissed when tapped.
        builderupdate.setAutoCancel(true);

        builderupdate.setContentIntent(notifyPendingIntent);
        // setNumber shows nq as the notification's count; the content text is set again with the
        // same wording.
        builderupdate.setContentText("New " + nq + " questions added.").setNumber(nq);
        mNotificationManager.notify(notificationId, builderupdate.build());

    }

    @SuppressLint("SimpleDateFormat")
    private void downloadQuestions() {
        // Must be open before the first getMaxQuestionId call, because that method starts by
        // closing it.
        database = new DatabaseHelper(NotificationClickActivity.this,
                databaseName).open();

        // qid is the highest local _id, so the server is asked for questions after it; for
        // example, with ids up to 1200 the URL ends in qid=1200.
        String requestUrl = AppConfig.getBaseUrl() + "v4/v5_arrayofquenc.php?qid=" + getMaxQuestionId();

        Log.d("MIK Main", requestUrl);

        // Volley runs the request asynchronously. downloadQuestions returns as soon as it is
        // queued, and one of the two listeners runs later.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                requestUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Volley delivers this callback on the main thread, so the inserts run
                        // there.
                        try {

                            JSONObject object;
                            // Counts the rows actually stored, so a JSONException that stops the
                            // loop early leaves out the rest. The notification reports this number.
                            newCount = 0;
                            for (int i = 0; i < response.length(); i++) {
                                // Each field is read with getString, which throws JSONException
                                // when a key is missing; rows inserted before that point stay in
                                // the table.
                                object = (JSONObject) response.get(i);
                                String _id = object.getString("id");
                                String question = object.getString("question");
                                String optionA = object.getString("opta");
                                String optionB = object.getString("optb");
                                String optionC = object.getString("optc");
                                String optionD = object.getString("optd");
                                String answer = object.getString("ans");
                                String catId = object.getString("catid");
                                String explanation = object.getString("explanation");
                                String img = object.getString("img");
                                String yourans = object.getString("yourans");

                                // Create a new map of values, where column names
                                // are the keys
                                ContentValues values = new ContentValues();

                                values.put("_id", _id);
                                values.put("question", question);
                                values.put("opta", optionA);
                                values.put("optb", optionB);
                                values.put("optc", optionC);
                                values.put("optd", optionD);
                                values.put("ans", answer);
                                values.put("catid", catId);
                                // status is not read from the response; each downloaded row gets
                                // 0.
                                values.put("status", 0);
                                values.put("explanation", explanation);
                                values.put("img", img);
                                values.put("yourans", yourans);

                                // Insert the new row; one already held (another sync stored it
                                // meanwhile) is skipped and not counted.
                                if (database.insertWithOnConflict("questions", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                                    newCount++;
                                }
                            }
                            // Read again after the inserts, so the comparison below sees the
                            // raised maximum.
                            storedCount = ProgressStore.getStoredCount(NotificationClickActivity.this.getBaseContext());
                            // As in MyService: when the maximum grew, the old one becomes the last
                            // stored id, above which questions count as new, and the new one the
                            // stored count.
                            if (storedCount < getMaxQuestionId()) {
                                // Example: with a stored count of 500 and a new maximum of 540,
                                // the last stored id becomes 500 and the stored count 540, so
                                // MainActivity counts ids 501 to 540 as new. Each getMaxQuestionId
                                // call here reopens the database.
                                ProgressStore.setLastStoredId(storedCount, NotificationClickActivity.this.getBaseContext());
                                ProgressStore.setStoredCount(getMaxQuestionId(), NotificationClickActivity.this.getBaseContext());
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            // After this toast the flow continues below, so the service is still
                            // started and the user still goes back home.
                            Toast.makeText(getApplicationContext(), getString(R.string.errorupdate), Toast.LENGTH_LONG).show();
                        }

                        startUpdateService();
                        if (newCount > 0) {
                            // showUpdateNotification itself starts MainActivity before posting,
                            // and openMainActivity then starts it once more with the same flags.
                            showUpdateNotification(newCount);
                        } else {
                            Toast.makeText(NotificationClickActivity.this, "Already Updated", Toast.LENGTH_SHORT).show();
                        }
                        openMainActivity();
                    }

                },
                new Response.ErrorListener() {
                    // On a network error the user is told and returns to MainActivity.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getString(R.string.errorupdate), Toast.LENGTH_LONG).show();
                        openMainActivity();
                    }
                });

        // Add the request to the RequestQueue.
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Returns the highest question _id. The database field must already be open, because the first
     * step closes it.
     */
    public int getMaxQuestionId() {
        // Opens a helper and replaces the database field on every call, closing the one before.
        database.close();
        database = new DatabaseHelper(this, databaseName)
                .open();
        // MAX(_id) always yields one row, so moveToFirst succeeds even on an empty table.
        Cursor cc = database.rawQuery("select MAX(_id) as maxidapp from questions", null);
        cc.moveToFirst();
        int maxidapp = cc.getInt(0);
        cc.close();
        return maxidapp;
    }

    /**
     * NEW_TASK together with CLEAR_TASK finishes every activity in the task, this one included,
     * before MainActivity starts.
     */
    public void openMainActivity() {
        Intent i = new Intent(NotificationClickActivity.this,
                MainActivity.class);
        i.putExtra("subjectid", subjectId);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Called after each response, whether parsing succeeded or not and whether any rows were
     * added.
     */
    public void startUpdateService() {
        Intent i = new Intent(this, MyUpdateQuService.class);
        startService(i);
    }

    /**
     * Back never returns to the previous screen; it always opens MainActivity in a cleared task.
     */
    @Override
    public void onBackPressed() {
        openMainActivity();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcomeactivity);

        waitText = findViewById(R.id.wait);
        if (null == getIntent() || null == getIntent().getExtras()) {
            subjectId = 0;
        } else {
            // getInt returns 0 when the extras lack subjectid, which matches the case with no
            // extras.
            subjectId = getIntent().getExtras().getInt("subjectid");
        }

        appConfig = new AppConfig(this);
        adsEnabled = appConfig.isAdsEnabled();
        LinearLayout adContainer = findViewById(R.id.adnew);
        // Same tracker and banner setup as MainActivity; the screen name sent is
        // NotificationClickActivity.
        if (adsEnabled) {
            analyticsTracker = ((AppController) getApplication()).getDefaultTracker();
            analyticsTracker.setScreenName("" + this.getClass().getSimpleName());
            analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.ad_unit_id));

            // Add the AdView to the view hierarchy. The view will have no size
// until the ad is loaded.
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            adView.loadAd(adRequest);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        // The download runs only when the device is online (isAdsEnabled). Otherwise the user gets
        // a toast and goes straight to MainActivity.
        if (adsEnabled) {
            downloadQuestions();
        } else {
            Toast.makeText(this, "Internet not available!", Toast.LENGTH_SHORT)
                    .show();
            openMainActivity();
        }

        // With ads enabled the hit was sent above, so this screen reports one screen hit either way.
        if (!adsEnabled) {
            analyticsTracker = ((AppController) getApplication()).getDefaultTracker();
            analyticsTracker.setScreenName("" + this.getClass().getSimpleName());
            analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
