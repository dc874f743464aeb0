/*
 * Pulls edited questions from the server and writes them over the matching local rows.
 * updateQuestions builds the URL from the last sync date saved in preferences, or from the bundled
 * updatedate string when none is saved yet, and queues a Volley array request. The listener
 * updates each row by _id. After a fully parsed non-empty response, it saves today's date as the
 * next sync date. Network errors are dropped, so the saved date stays and the next run repeats the
 * same request.
 */
package com.zaltedex.ssc_examination_app.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.zaltedex.ssc_examination_app.R;
import com.zaltedex.ssc_examination_app.activity.AppConfig;
import com.zaltedex.ssc_examination_app.dbhelper.DatabaseHelper;
import com.zaltedex.ssc_examination_app.dbhelper.AppController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUpdateQuService extends IntentService {

    private static final String databaseName = AppConfig.getDatabaseName();
    private SQLiteDatabase database;

    public MyUpdateQuService() {
        super("MyUpdateQuService");
    }

    @SuppressLint("SimpleDateFormat")
    private void updateQuestions() {

        // Opened on each call and used later by the response listener.
        database = new DatabaseHelper(this, databaseName).open();
        String url = AppConfig.getBaseUrl()+"v4/v5_quupdateenc.php?";
        // Same preferences file the other services read, named by the app name plus "_prefs"; an
        // unset key yields an empty string.
        String datedupdate = getApplicationContext().getSharedPreferences(getString(R.string.app_name)+"_prefs", MODE_PRIVATE)
                .getString("datedupdate", "");

        if (datedupdate.equals("")) {
            url += "dated=" + getString(R.string.updatedate);
        } else {
            url += "dated=" + datedupdate;
        }
        // Logs the full request URL under the tag MIK at debug level.
        Log.d("MIK", url);

        JsonArrayRequest jsonArrReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A non-empty response moves the sync date forward only when every row
                        // was parsed; otherwise the next run asks again from the same date.
                        int recCount = response.length();
                        try {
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
                                // Every updated row gets status 0 again, whatever status it had
                                // locally.
                                values.put("status", 0);
                                values.put("explanation", explanation);
                                values.put("img", img);
                                values.put("yourans", yourans);
                                // Rows are only updated, never inserted, so a returned id absent
                                // from the table changes nothing; the server's id string is the
                                // where-clause argument.
                                database.update("questions", values, "_id=?", new String[]{id});
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Rows updated before the bad one keep their new values; only the date
                            // is held back.
                            recCount = 0;
                            Toast.makeText(getApplicationContext(), getString(R.string.errorupdate), Toast.LENGTH_SHORT).show();
                        }
                        if (recCount > 0) {
                            String serverdatedSync;
                            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(getString(R.string.app_name)+"_prefs", MODE_PRIVATE).edit();
                            Date datetoday = new Date();
                            // The pattern yyyyMMdd gives an eight-digit year, month and day string
                            // in the device's default time zone, the same form the dated parameter
                            // then carries.
                            @SuppressLint("SimpleDateFormat") DateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
                            serverdatedSync = dateFormatter.format(datetoday);
                            editor.putString("datedupdate", serverdatedSync);
                            editor.apply();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Queued on the app-wide queue; updateQuestions returns at once without waiting for the
        // response.
        AppController.getInstance().addToRequestQueue(jsonArrReq);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        updateQuestions();
    }

}
