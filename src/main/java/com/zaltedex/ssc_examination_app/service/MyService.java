/*
 * Fetches questions newer than the highest stored one and adds them to the local questions table
 * when the service handles an intent. onHandleIntent reads the saved uid, then fetchNewQuestions
 * opens the database, builds the request URL from getMaxQuestionId and queues a Volley array
 * request. When the response arrives, its listener inserts each row with conflicts ignored and
 * counts the inserts in newQuestionCount. It then advances the ProgressStore values and posts a
 * notification if anything was stored. The database field is shared: getMaxQuestionId closes and
 * replaces it, so it must already be open when that method runs.
 */
package com.zaltedex.ssc_examination_app.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.zaltedex.ssc_examination_app.R;
import com.zaltedex.ssc_examination_app.activity.MainActivity;
import com.zaltedex.ssc_examination_app.activity.SplashActivity;
import com.zaltedex.ssc_examination_app.activity.AppConfig;
import com.zaltedex.ssc_examination_app.activity.ProgressStore;
import com.zaltedex.ssc_examination_app.dbhelper.DatabaseHelper;
import com.zaltedex.ssc_examination_app.dbhelper.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends IntentService {
    int lastStoredId;
    String userId;
    /**
     * Opened by fetchNewQuestions and swapped for a fresh handle on every getMaxQuestionId call;
     * the listener inserts through whichever handle is current at that moment.
     */
    private SQLiteDatabase database;
    private static final String databaseName = AppConfig.getDatabaseName();
    /**
     * Written by the response listener and read when fetchNewQuestions returns; set back to 0 at
     * the start of each response.
     */
    private int newQuestionCount;


    private NotificationManager notificationManager;

    public MyService() {
        super("MyService");
    }

    SharedPreferences prefs;

    private static String logTag = MainActivity.class.getSimpleName();
    String savedUid;

    /**
     * Always posts under id 1, so a newer update notification replaces the older one rather than
     * stacking. Tapping it opens SplashActivity and dismisses the notification.
     */
    private void showNotification(Integer intQCount) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent splashIntent = new Intent(this, SplashActivity.class);


        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, splashIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_add)
                .setContentTitle(getString(R.string.app_name)+" Updated").setContentText("New " + intQCount + " questions added.")
                .setTicker(getString(R.string.app_name)+" : New " + intQCount + " questions added !");

        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);

        notificationManager.notify(1, builder.build());
    }

    @SuppressLint("SimpleDateFormat")
    private Integer fetchNewQuestions() {
        // Opened here first because getMaxQuestionId closes this handle before reopening it; on a
        // null field that close would throw.
        database = new DatabaseHelper(this, databaseName).open();
        // With 120 as the highest stored _id the request asks for qid=120, so only rows the server
        // holds beyond that are expected back.
        String url = AppConfig.getBaseUrl()+"v4/v5_arrayofquenc.php?qid=" + getMaxQuestionId();
        userId = savedUid;
        JsonArrayRequest jsonArrReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Counts the rows actually stored, so a failure partway reports only
                            // those.
                            newQuestionCount = 0;
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = (JSONObject) response.get(i);
                                String id = obj.getString("id");
                                String question = obj.getString("question");
                                String opta = obj.getString("opta");
                                String optb = obj.getString("optb");
                                String optc = obj.getString("optc");
                                String optd = obj.getString("optd");
                                String ans = obj.getString("ans");
                                String catid = obj.getString("catid");
                                String explanation = obj.getString("explanation");
                                String img = obj.getString("img");
                                String yourans = obj.getString("yourans");

                                ContentValues values = new ContentValues();
                                values.put("_id", id);
                                values.put("question", question);
                                values.put("opta", opta);
                                values.put("optb", optb);
                                values.put("optc", optc);
                                values.put("optd", optd);
                                values.put("ans", ans);
                                values.put("catid", catid);
                                values.put("status", 0);
                                values.put("explanation", explanation);
                                values.put("img", img);
                                values.put("yourans", yourans);
                                // A question already held (another sync stored it meanwhile) is
                                // skipped, not counted, and the rest are still stored.
                                if (database.insertWithOnConflict("questions", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                                    newQuestionCount++;
                                }
                            }

                            // Example: a stored count of 100 and a new highest _id of 130 saves
                            // 100 as the last stored id and 130 as the stored count. When the
                            // highest _id is not above the stored count, both values are left as
                            // they are. Each getMaxQuestionId call here reopens the database.
                            lastStoredId = ProgressStore.getStoredCount(getBaseContext());
                            if (lastStoredId < getMaxQuestionId()) {
                                ProgressStore.setLastStoredId(lastStoredId, getBaseContext());
                                ProgressStore.setStoredCount(getMaxQuestionId(), getBaseContext());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only a response that stored at least one row raises a notification, and
                        // after a JSON error the rows stored before it are still reported.
                        if (newQuestionCount > 0) {
                            showNotification(newQuestionCount);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(logTag, "Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonArrReq);
        // Volley handles the request asynchronously, so this returns the current value of
        // newQuestionCount, which the listener sets only once its response arrives.
        return newQuestionCount;
    }

    /**
     * On an empty table MAX(_id) yields one NULL row, read as 0, so the first fetch asks for
     * qid=0. The handle opened before is closed as the field gets a new one.
     */
    public int getMaxQuestionId() {
        database.close();
        database = new DatabaseHelper(this, databaseName).open();

        @SuppressLint("Recycle") Cursor pCursor = database.rawQuery("select MAX(_id) as maxidapp from questions", null);
        pCursor.moveToFirst();
        int maxidapp = pCursor.getInt(0);
        pCursor.close();
        return maxidapp;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The preferences file is named by the app name plus "_prefs", and a missing uid reads as
        // "no".
        prefs = getApplicationContext().getSharedPreferences(getString(R.string.app_name)+"_prefs", MODE_PRIVATE);
        // do some task, mostly reading from server
        savedUid= prefs.getString("uid", "no");

        Integer questionLoaded;
        userId = savedUid;
        questionLoaded = fetchNewQuestions();
        // A positive return posts a notification here as well as the one the listener posts.
        if (questionLoaded > 0) {
            showNotification(questionLoaded);
        }
    }


}
