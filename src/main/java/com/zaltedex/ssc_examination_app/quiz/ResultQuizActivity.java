/*
 * Shows the outcome of a finished quiz. It reads the score and quiz identifiers from the launching
 * intent and turns the score into a percentage of the per-quiz question count. From that it picks
 * a rank name and image, saves the score for the category and quiz in the quizscore table, and
 * fills a review list with that quiz's questions. The back key, the toolbar home button and retry
 * all go through handleBackNavigation, which closes the review panel if it is open and otherwise
 * returns to QuizListActivityNew, possibly after an interstitial ad. The database opened in
 * onCreate and the review cursor stay open until onDestroy.
 */
package com.zaltedex.ssc_examination_app.quiz;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.eralp.circleprogressview.CircleProgressView;
import com.zaltedex.ssc_examination_app.R;
import com.zaltedex.ssc_examination_app.activity.AboutActivity;
import com.zaltedex.ssc_examination_app.activity.AppConfig;
import com.zaltedex.ssc_examination_app.adapters.QuestionReviewAdapter;
import com.zaltedex.ssc_examination_app.dbhelper.AppController;
import com.zaltedex.ssc_examination_app.dbhelper.DatabaseHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;

public class ResultQuizActivity extends AppCompatActivity {

   /**
    * These static fields are set in onCreate, keep the values of the most recently created result
    * screen, are shared by every instance and are visible across the package.
    */
   static int categoryId;
    static String quizDate;
    static int realQuizId;
    static int  quizScore;
    static String userEmail;
    //media player
    MediaPlayer soundPlayer;

    LinearLayout resultBox;
    CircleProgressView progressView;
    TextView contentText;
    Toolbar toolbar;
    /**
     * position is the quiz's index within the category, used for paging the review query and for
     * the next-button check, while realQuizId is the number shown in the testno view.
     */
    int position;
    private static final String dbName = AppConfig.getDatabaseName();
    private SQLiteDatabase database;
    private AdView bannerAd;
    private Tracker tracker;
    AppConfig appConfig;
    String quizTitle;
    int score;
    int subjectId;
    ListView reviewList;
    android.view.View reviewBox;
    Animation fadeAnimation, fadeOutAnimation;
    Animation shakeAnimation;
    ImageButton nextButton, retryButton, shareButton;
    Boolean adsEnabled = false;
    int voiceStatus;
    private InterstitialAd interstitialAd;
    int percentScore;
    int pageOffset;
    int offsetBase;
    int totalPages;
    int totalQuizzes;
    int totalQuestions;
    int nextQuizId;
    int questionsPerQuiz;
    static int categoryStage;
    String categoryName;

    /**
     * Swaps the result panel for the review panel, and handleBackNavigation reverses this, so the
     * two panels are shown one at a time.
     */
    public void goreview(android.view.View v) {

        reviewBox.startAnimation(fadeAnimation);
        reviewBox.setVisibility(android.view.View.VISIBLE);
        resultBox.setVisibility(android.view.View.GONE);

    }

    /**
     * Starts the quiz list without finishing this screen and passes realQuizId under the position
     * key, whereas showQuizListAndFinish passes position.
     */
    public void openQuizList() {
        Intent quizListIntent = new Intent(getBaseContext(), QuizListActivityNew.class);
        quizListIntent.putExtra("catid", categoryId);
        quizListIntent.putExtra("subjectid", subjectId);
        quizListIntent.putExtra("position", realQuizId);
        startActivity(quizListIntent);
    }

    public void sendFeedback() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from " + getString(R.string.app_name));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Please write your feedback here.......");
        // The chooser lets the user pick a mail app, and if no activity can handle the intent a
        // toast is shown in its place.
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(ResultQuizActivity.this,
                    "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }

    }

    public void openMarketApps() {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://search?q=pub:example_publisher"));
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(ResultQuizActivity.this,
                    "There is no app store installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Because super.onBackPressed is left out, the back key never finishes the activity by itself;
     * handleBackNavigation decides whether to close the review panel or leave.
     */
    @Override
    public void onBackPressed() {
        // do something here and don't write super.onBackPressed()

        handleBackNavigation();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_quiz);
        //Initializing Toolbar and setting it as the actionbar
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This value divides the score for the percentage and sizes the paging below, so it must
        // be non-zero.
        questionsPerQuiz = getResources().getInteger(R.integer.qucountquiz);

        reviewBox = findViewById(R.id.reviewbox);
        resultBox = findViewById(R.id.resultboxa);

        LinearLayout bannerBox = findViewById(R.id.adnew);
        appConfig = new AppConfig(this);
        adsEnabled = appConfig.isAdsEnabled();
        // With ads enabled, the banner box is shown, a screen view is sent to the analytics
        // tracker and a banner is requested; otherwise the box is hidden and no tracker is
        // fetched.
        if (adsEnabled) {
            MobileAds.initialize(this,
                    "YOUR_ADMOB_APP_ID");
            bannerBox.setVisibility(View.VISIBLE);
            AppController application = (AppController) getApplication();
            tracker = application.getDefaultTracker();
            tracker.setScreenName("" + this.getClass().getSimpleName());

            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            //Start Showing Banner Add//
            bannerAd = new AdView(this);
            bannerAd.setAdSize(AdSize.BANNER);
            bannerAd.setAdUnitId(getResources().getString(R.string.ad_unit_id));
            bannerBox.addView(bannerAd);

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            bannerAd.loadAd(adRequest);
        } else {
            bannerBox.setVisibility(View.GONE);

        }

        MobileAds.initialize(this, getString(R.string.appID));
        // The interstitial is created even with ads disabled, because handleBackNavigation calls
        // isLoaded on it in every case.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.int_ad_unit_id));
        // Like the banner, loaded only with ads enabled; one never loaded is never shown.
        if (adsEnabled) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        // Closing the interstitial leads on to the quiz list, so the ad path in
        // handleBackNavigation ends on the same screen as the path without an ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                showQuizListAndFinish();
            }
        });

        // getExtras is expected to be non-null: the caller must supply the catid, subjectid,
        // realquizid, position, score and quiztstring extras.
        Bundle extras = getIntent().getExtras();
        categoryId = extras.getInt("catid");
        subjectId = extras.getInt("subjectid");
        realQuizId = extras.getInt("realquizid");

        position = extras.getInt("position");
        score = extras.getInt("score");
        quizTitle = extras.getString("quiztstring");
        voiceStatus = 1;
        // Bundle.getInt returns 0 for a missing key, so the 1 set above is replaced and the sound
        // plays only when the caller passes voicestatus 1.
        voiceStatus = extras.getInt("voicestatus");

        // MediaPlayer.create returns a prepared player; it is created even with the sound off, so
        // onDestroy can release it in both cases.
        soundPlayer = MediaPlayer.create(this, R.raw.pc_sound);

        if (voiceStatus == 1) {
            soundPlayer.start(); // no need to call prepare(); create() does that for you
        }

        DatabaseHelper databaseHelper = new DatabaseHelper(this, dbName);
        database = databaseHelper.open();

        contentText = findViewById(R.id.content);

        TextView rankNameView = findViewById(R.id.catname);

        ImageView rankImageView = findViewById(R.id.imageView4);


        getSupportActionBar().setTitle(quizTitle);

        // Example: a score of 8 with 10 questions gives 80, which falls in the third band below
        // (gb text, mb image), and 10 of 10 gives 100 and the ga rank.
        percentScore = score * 100 / questionsPerQuiz;
        String rankName;
        int rankImage;
        if (percentScore < 60) {
            rankName = getString(R.string.gd);
            rankImage = R.drawable.mn;
        } else if (percentScore >= 60 && percentScore < 80) {
            rankName = getString(R.string.gc);
            rankImage = R.drawable.mc;
        } else if (percentScore >= 80 && percentScore < 100) {
            rankName = getString(R.string.gb);
            rankImage = R.drawable.mb;
        } else {
            rankName = getString(R.string.ga);
            rankImage = R.drawable.ma;
        }
        rankImageView.setImageResource(rankImage);

        // The aggregate query returns one row: the category's question count divided by
        // questionsPerQuiz inside SQLite as integer division, plus the category name and stage, so
        // 25 questions at 10 per quiz give totalQuizzes 2.
        Cursor cursor = database.rawQuery("select COUNT(questions._id)/" + questionsPerQuiz + ", category.catname, category.stage" + " FROM questions INNER JOIN category ON questions.catid=category._id WHERE questions.catid=" + categoryId, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            totalQuizzes = cursor.getInt(0);
            categoryName = cursor.getString(1);
            categoryStage = cursor.getInt(2);
            cursor.moveToNext();
        }
        cursor.close();
        rankNameView.setText(rankName);
        // start animation

        Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_splash);
        // The same zoom animation object drives both the rank name and the rank image, so they
        // animate together.
        rankNameView.startAnimation(startAnimation);
        rankImageView.startAnimation(startAnimation);

        // The stored day uses the device's default time zone.
        java.util.Date date = new java.util.Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        String today = formatter.format(date);
        quizDate = today;
        ContentValues catScorevalues = new ContentValues();
        catScorevalues.put("realquizid", realQuizId);
        catScorevalues.put("catid", categoryId);
        catScorevalues.put("score", score);
        catScorevalues.put("datequiz", today);

        // Counts the stored scores for this category and quiz and also fetches an _id; a count
        // above zero updates that row by _id, so retaking a quiz overwrites its score and date
        // instead of adding a row.
        String selectQuery = "SELECT COUNT(_id), quizscore._id  FROM quizscore WHERE quizscore.catid=" + categoryId + " AND realquizid=" + realQuizId;
        Cursor cursorTotal = database.rawQuery(selectQuery, null);
        cursorTotal.moveToFirst();
        int totalId = cursorTotal.getInt(0);
        int scoreId = cursorTotal.getInt(1);
        cursorTotal.close();
        if (totalId > 0) {
            //update
            database.update("quizscore", catScorevalues,
                    "_id=" + scoreId, null);

        } else {
            database.insert("quizscore", null, catScorevalues);

        }

        // get the progress view from the layout
        progressView = findViewById(R.id.circle_progress_view);

        // set enable text (with percent sign)
        progressView.setTextEnabled(true);


        // set animation interpolator
        progressView.setInterpolator(new AccelerateDecelerateInterpolator());

        // set start point
        progressView.setStartAngle(270);

        // percentage display

        progressView.setProgressWithAnimation(percentScore, 2000);

        // set animation listener
        progressView.addAnimationListener(new com.eralp.circleprogressview.ProgressAnimationListener() {
            @Override
            public void onValueChanged(float value) {

            }

            @Override
            public void onAnimationEnd() {

            }
        });

        // The counts shown assume each quiz has exactly questionsPerQuiz questions, since wrong
        // answers are taken as questionsPerQuiz minus score: 7 right of 10 shows 3 wrong.
        TextView quizNumberView = findViewById(R.id.testno);
        quizNumberView.setText("" + realQuizId);

        TextView totalCountView = findViewById(R.id.totalqunum);
        totalCountView.setText("" + questionsPerQuiz);

        TextView rightCountView = findViewById(R.id.rightqucount);
        rightCountView.setText("" + score);

        TextView wrongCountView = findViewById(R.id.wrongqucount);
        wrongCountView.setText("" + (questionsPerQuiz - score));

        // Reads the saved email from the app's private preferences and falls back to the string no
        // when none is stored; the email and the score are then kept in the static fields.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(getString(R.string.app_name) + "_prefs", MODE_PRIVATE);
        userEmail = prefs.getString("email", "no");
        quizScore = score;

        nextButton = findViewById(R.id.buttonNext);
        // The next button appears only when a later quiz exists in the category: with totalQuizzes
        // 3, positions 0 and 1 show it and position 2 hides it.
        if (position >= (totalQuizzes - 1)) { //less one
            nextButton.setVisibility(View.GONE);
        } else {

            nextButton.setVisibility(View.VISIBLE);

        }


        retryButton = findViewById(R.id.retryButton);

        shareButton = findViewById(R.id.share);

        nextButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                openQuizList();

            }
        });

        // Retry takes the same route as back, so with the review panel open it only closes that
        // panel.
        retryButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                handleBackNavigation();

            }
        });


        nextQuizId = realQuizId + 1;
        String countQuery = "select COUNT(questions._id)" + " FROM questions INNER JOIN category ON questions.catid=category._id WHERE questions.catid=" + categoryId;
        Cursor countCursor = database.rawQuery(countQuery, null);
        countCursor.moveToFirst();
        while (!countCursor.isAfterLast()) {
            totalQuestions = countCursor.getInt(0);
            countCursor.moveToNext();
        }
        countCursor.close();
        totalPages = totalQuestions / questionsPerQuiz;
        // Review questions are paged by position: with 10 per quiz, position 2 and offsetBase at
        // its default of 0, rows 20 to 29 of the category's questions are listed.
        pageOffset = offsetBase + questionsPerQuiz * position;

        reviewList = findViewById(R.id.listView1);

        String selQuery = "SELECT * from questions WHERE questions.catid=" + categoryId + " LIMIT " + questionsPerQuiz + " OFFSET " + pageOffset;
        // The cursor stays open because the adapter reads from it; onDestroy closes it.
        Cursor reviewCursor = database.rawQuery(selQuery, null);

        QuestionReviewAdapter adapter = new QuestionReviewAdapter(this, R.layout.quone, reviewCursor, 0);

        reviewList.setAdapter(adapter);


        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        rankNameView.setAnimation(shakeAnimation);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The player is stopped only when it was started, and released either way, with the review
     * cursor and the database.
     */
    @Override
    public void onDestroy() {
        if (voiceStatus == 1) {
            soundPlayer.stop();
        }
        soundPlayer.release();
        ((QuestionReviewAdapter) reviewList.getAdapter()).getCursor().close();
        database.close();

        super.onDestroy();
    }

    /**
     * The toolbar home item goes through handleBackNavigation like the back key, the other three
     * listed items open about, the store or mail and report the event handled, and anything else
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case android.R.id.home:
                handleBackNavigation();

                return true;
            case R.id.about:
                openAbout();

                return true;
            case R.id.apps:
                openMarketApps();
                return true;
            case R.id.contact:
                sendFeedback();

                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    public void openAbout() {

        Intent aboutIntent = new Intent(this, AboutActivity.class);
        aboutIntent.putExtra("page", "about");
        startActivity(aboutIntent);

    }


    /**
     * Finishes after starting the list, so this result screen leaves the back stack; both the
     * ad-closed listener and the branch of handleBackNavigation with no loaded ad end here.
     */
    public void showQuizListAndFinish() {

        Intent quizListIntent = new Intent(this, QuizListActivityNew.class);
        quizListIntent.putExtra("catid", categoryId);
        quizListIntent.putExtra("position", position);
        quizListIntent.putExtra("subjectid", subjectId);
        startActivity(quizListIntent);
        finish();

    }

    /**
     * Closes the review panel if it is open. Otherwise it calls interstitialAd.show() when
     * interstitialAd.isLoaded() holds; the listener registered in onCreate then calls
     * showQuizListAndFinish. In the other branch this method calls showQuizListAndFinish directly.
     */
    public void handleBackNavigation() {
        if (reviewBox.getVisibility() == android.view.View.VISIBLE) {

            resultBox.setVisibility(android.view.View.VISIBLE);
            reviewBox.startAnimation(fadeOutAnimation);
            reviewBox.setVisibility(android.view.View.GONE);


        } else {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {

                showQuizListAndFinish();
            }

        }


    }

    /**
     * Shares the percentage rather than the raw score, together with a store link built from this
     * app's package name.
     */
    public void sharenow(View v) {
        Intent sharing = new Intent(Intent.ACTION_SEND);
        sharing.setType("text/plain");

        sharing.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Quiz Result");
        sharing.putExtra(Intent.EXTRA_TEXT, "My Score in  " + getString(R.string.app_name) + " Test " + quizTitle + " is " + percentScore + "% \n You should also try it. \n https://play.google.com/store/apps/details?id=" + this.getPackageName());
        startActivity(Intent.createChooser(sharing, "How do you want to share?"));

    }

}
