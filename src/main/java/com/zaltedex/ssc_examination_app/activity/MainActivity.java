/*
 * Home screen that shows a random quote above a grid of subjects, with each subject's figures
 * taken from one SQL query over subjects, categories, questions and saved scores. onCreate opens
 * the database, caches the summed quiz score in preferences and binds the subject cursor to a
 * CategoryAdapter. The same open database serves the item click listener, and onDestroy closes it
 * together with that cursor. Tapping a subject finds its id by grid position and opens
 * QuizListActivityNew. Click handlers open other screens, and the back key must be pressed twice
 * within two seconds to leave.
 */
package com.zaltedex.ssc_examination_app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltedex.ssc_examination_app.R;
import com.zaltedex.ssc_examination_app.alerts.AlertListActivity;
import com.zaltedex.ssc_examination_app.dbhelper.AppController;
import com.zaltedex.ssc_examination_app.dbhelper.DatabaseHelper;
import com.zaltedex.ssc_examination_app.adapters.CategoryAdapter;
import com.zaltedex.ssc_examination_app.quiz.QuizListActivityNew;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * onDestroy reads the CategoryAdapter back from this grid through getOriginalAdapter so it can
     * close the adapter's cursor.
     */
    GridViewWithHeaderAndFooter gridView;
    private static final String databaseName = AppConfig.getDatabaseName();
    /**
     * Opened in onCreate and kept open for the queries in the click listener; onDestroy closes it
     * after the adapter cursor.
     */
    private SQLiteDatabase database;
    private FirebaseAnalytics firebaseAnalytics;
    private Tracker analyticsTracker;
    private AdView adView;
    /**
     * Read once in onCreate from AppConfig. When it is false, neither the analytics hit nor the
     * banner is set up, and the ad container is hidden.
     */
    Boolean adsEnabled = false;
    AppConfig appConfig;
    /**
     * Set by the first back press and cleared by exitResetTask two seconds later. A second press
     * while it is true leaves the activity.
     */
    private boolean backPressedOnce = false;
    private Handler exitHandler = new Handler();
    private Runnable exitResetTask = new Runnable() {
        @Override
        public void run() {
            backPressedOnce = false;
        }
    };

    /**
     * Click handlers that take a View argument; each one starts its screen without finishing this
     * one.
     */
    public void goabout(View v) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void goalert(View v) {
        startActivity(new Intent(this, AlertListActivity.class));
    }

    public void gorefresh(View v) {
        startActivity(new Intent(this, NotificationClickActivity.class));
    }

    public void goreg(View v) {
        startActivity(new Intent(this, UpdateActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Second press inside the 2000 ms window: the pending reset is dropped and the handler
        // released, then the default back handling finishes the activity.
        if (backPressedOnce) {
            exitHandler.removeCallbacks(exitResetTask);
            exitHandler = null;
            super.onBackPressed();
        } else {
            // First press arms the flag and schedules its reset. Presses 1.5 s apart therefore
            // exit, while presses 3 s apart only show the toast again.
            backPressedOnce = true;
            Toast.makeText(this, "Press again to exit !", Toast.LENGTH_SHORT).show();
            exitHandler.postDelayed(exitResetTask, 2000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        //Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        appConfig = new AppConfig(this);
        adsEnabled = appConfig.isAdsEnabled();
        LinearLayout adContainer = findViewById(R.id.adnew);
        // The screen name sent is the simple class name, MainActivity. The banner is placed in the
        // container before its ad is requested.
        if (adsEnabled) {
            analyticsTracker = ((AppController) getApplication()).getDefaultTracker();
            analyticsTracker.setScreenName("" + this.getClass().getSimpleName());
            analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
/*
 * Add Ad View
 */
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
            MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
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

        // This is the same preferences file in which SplashActivity keeps regId; here it caches
        // the total score under totalscore.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(getString(R.string.app_name) + "_prefs", Context.MODE_PRIVATE);
        database = new DatabaseHelper(MainActivity.this, databaseName).open();

        // An aggregate query always returns exactly one row, so moveToFirst succeeds even when
        // quizscore is empty.
        String query = "SELECT SUM(score) FROM quizscore";
        Cursor c = database.rawQuery(query, null);
        c.moveToFirst();
        int totalScore = c.getInt(0);
        c.close();

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("totalscore", totalScore);
        edit.apply();

        gridView = findViewById(R.id.listView1);

        // inflate the header view
        View headerView = LayoutInflater.from(this).inflate(R.layout.quote, null);
        // Questions per quiz. The query divides each category's question count by it with integer
        // division, so 47 questions and a value of 10 give 4 quizzes.
        final int qucountquiz = getResources().getInteger(R.integer.qucountquiz);

        // Questions whose _id is above this id count as new for their subject (NewQu); the sync
        // code raises it when newer questions arrive.
        int storedid = ProgressStore.getLastStoredId(getBaseContext());

        // Returns one row per subject in subjectorder. TotalQu counts its questions through its
        // categories, NewQu counts those above storedid, scoring sums its quizscore rows,
        // totalquizzes adds up each category's whole quizzes, and img falls back to 'abc' when
        // _img is NULL. The LEFT JOINs keep subjects that have no categories, questions or scores;
        // NewQu and totalquizzes then come out 0, and scoring comes out NULL.
        Cursor cursornew = database.rawQuery("SELECT *, coalesce(subjects._img, 'abc') as img, subjects.subjectname AS catname, coalesce(catquizcount.tq, 0) AS totalquizzes, COUNT(questions._id) AS TotalQu, coalesce(NewQua,0) AS NewQu, sc AS scoring  FROM subjects LEFT JOIN category ON (category.subjectid=subjects._id)  LEFT JOIN questions  ON (category._id=questions.catid)  LEFT JOIN (SELECT subjects._id AS subnew, COUNT(questions._id) AS NewQua from questions INNER JOIN category ON (questions.catid=category._id)   INNER JOIN subjects ON subjects._id=category.subjectid where questions._id>" + storedid + "   GROUP BY subjects._id) AS newtab   ON (subjects._id=newtab.subnew) LEFT JOIN (SELECT  category.subjectid AS cat, SUM(score) AS sc FROM quizscore INNER JOIN category ON category._id=quizscore.catid GROUP BY category.subjectid) AS quizscorea ON (quizscorea.cat=subjects._id)  LEFT JOIN (SELECT category.subjectid AS catsub, SUM(coalesce(catwisequcount.tquiz,'0')) AS tq FROM category LEFT JOIN (SELECT category._id AS cid, coalesce(COUNT(questions._id),0)/" + qucountquiz + " AS tquiz FROM questions LEFT JOIN category ON category._id=questions.catid GROUP BY category._id) AS catwisequcount ON catwisequcount.cid=category._id GROUP BY category.subjectid) AS catquizcount ON catquizcount.catsub=subjects._id GROUP BY subjects._id  ORDER BY subjects.subjectorder", null);

        // construct the adapter and link it to the GridView
        CategoryAdapter adapterNew = new CategoryAdapter(this, R.layout.category_one_row_new, cursornew, 0);

        gridView.addHeaderView(headerView);
        // The adapter holds the cursor open for as long as the grid shows it; onDestroy closes it.
        gridView.setAdapter(adapterNew);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position is used directly as the row offset into subjects ordered by
                // subjectorder, which is the same order as the grid's cursor.
                if (position >= 0) {
                    Intent i = new Intent(MainActivity.this, QuizListActivityNew.class);

                    // LIMIT 1 OFFSET position fetches at most one subject. If nothing matches, the
                    // loop never runs and the intent carries no ids.
                    Cursor c = database.rawQuery("SELECT * FROM " + "subjects" + " ORDER BY subjects.subjectorder LIMIT 1 OFFSET " + String.valueOf(position), null);
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        int subjectId = c.getInt(0);
                        // The subject id is sent under both subjectid and catid.
                        i.putExtra("subjectid", subjectId);
                        i.putExtra("catid", subjectId);
                        c.moveToNext();
                    }
                    c.close();

                    startActivity(i);
                }
            }
        });

        String[] separated;
        String line;
        String quotetext;
        String quoteauthor;
        // Each entry is expected in the form text#author; an entry without '#' leaves separated
        // with one element, and reading separated[1] then throws.
        String[] quotes = getResources().getStringArray(R.array.quotes_array);
        Random r = new Random();
        int low = 0;
        int high = quotes.length - 1;
        // Picks an index from low to high inclusive; for 5 quotes, nextInt(5) gives 0 to 4.
        int result = r.nextInt(high - low + 1) + low;
        line = quotes[result];
        separated = line.split("#");
        quotetext = separated[0];
        quoteauthor =separated[1];

        TextView textquote = headerView.findViewById(R.id.quote_text);
        textquote.setText(quotetext);
        TextView textauthor = headerView.findViewById(R.id.quote_text_author);
        textauthor.setText(quoteauthor);

    }

    /**
     * Closes the grid's cursor first, then the database that produced it.
     */
    @Override
    public void onDestroy() {
        ((CategoryAdapter) gridView.getOriginalAdapter()).getCursor().close();
        database.close();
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

    @Override
    public void onStop() {
        super.onStop();

    }

}
