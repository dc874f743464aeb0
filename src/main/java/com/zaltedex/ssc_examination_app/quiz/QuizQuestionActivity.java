/*
 * Shows one multiple-choice question from a local SQLite question bank and moves the quiz forward
 * by starting a fresh copy of itself for each question. onCreate reads catid, subjectid, position,
 * qunumber and score from the intent, finds the question's row offset, decodes the Base64 texts,
 * and resets that row's stored answer to "0". An option tap grades the answer and saves the
 * choice. It adds to the score only if the first choice is correct, then after 500 ms either opens
 * the explanation dialog (whose OK also advances) or advances directly. The score travels through
 * intent extras, and when only one question remains the next screen is ResultQuizActivity. A voice
 * row in the database turns the answer sounds on or off, and leaving asks for confirmation before
 * returning to QuizListActivityNew.
 */
package com.zaltedex.ssc_examination_app.quiz;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zaltedex.ssc_examination_app.R;
import com.zaltedex.ssc_examination_app.activity.AboutActivity;
import com.zaltedex.ssc_examination_app.activity.AppConfig;
import com.zaltedex.ssc_examination_app.dbhelper.AppController;
import com.zaltedex.ssc_examination_app.dbhelper.DatabaseHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;

public class QuizQuestionActivity extends AppCompatActivity {

    /**
     * Column 13 of the row: either a full http URL, or a bare name that onCreate expands to base
     * URL + "images/" + name + ".jpg".
     */
    String imageUrl;
    /**
     * The question and option fields hold Base64 text from the row until onCreate replaces them
     * with decoded, tag-free plain text.
     */
    String questionText;
    String optionAText;
    String optionBText;
    String optionCText;
    String optionDText;
    /**
     * Blanked to "" when the row holds one of the marker values; an empty explanation makes a
     * correct answer advance without the dialog.
     */
    String explanation;
    /**
     * Decoded from column 6, then every occurrence of questionId is removed, so it can be compared
     * with "a" to "d"; e.g. a decoded "17c" with id 17 becomes "c".
     */
    String correctAnswer;
    /**
     * String form of column 0, concatenated into the "_id=" where clauses of the updates.
     */
    String questionId;
    /**
     * Column 12; shown only for category 1 and only when it isn't "0".
     */
    String dateText;
    /**
     * The three players are created only when voiceStatus is 1 during onCreate; otherwise they
     * stay null, which is why every use checks for null.
     */
    MediaPlayer rightSound;
    MediaPlayer wrongSound;
    MediaPlayer nextSound;
    /**
     * Starts true for each question and is cleared by a wrong choice; while true, a tap saves the
     * answer, and a correct tap adds one to score.
     */
    boolean answerable;
    TextView dateView;
    Animation marksAnimation;
    ImageView marksImage;
    AppConfig appConfig;

    /**
     * First set from the category join count and then again from a plain COUNT(*); both count the
     * rows with this catid.
     */
    int questionCount;
    /**
     * Integer division, e.g. 95 questions at 10 per quiz gives 9.
     */
    int pageCount;
    /**
     * Zero-based index within the current quiz set, from the "qunumber" extra (0 when absent);
     * shown to the user as index + 1.
     */
    int questionIndex;
    /**
     * Row offset within the category: quizQuestionCount * position + questionIndex, e.g. 10 * 2 +
     * 3 = 23.
     */
    int questionOffset;
    /**
     * quizQuestionCount - questionIndex; a value of 1 marks the last question of the set, e.g. 10
     * - 9 = 1.
     */
    int remainingCount;
    /**
     * Running number of first-try correct answers, passed from screen to screen in the "score"
     * extra.
     */
    int score;
    /**
     * Questions per quiz set, read from the integer resource qucountquiz.
     */
    int quizQuestionCount;
    /**
     * Zero-based quiz set number within the category; quizId is position + 1.
     */
    int position;
    /**
     * 1 means sound on and any other value means off; kept equal to the status column of the voice
     * table.
     */
    int voiceStatus;
    int categoryId;
    int subjectId;
    String categoryName;
    String quizTitle;
    int quizId;
    Button optionAButton;
    Button optionBButton;
    Button optionCButton;
    Button optionDButton;
    /**
     * Static, so all instances share it; each onCreate reassigns it from a new DatabaseHelper, and
     * saveAnswer and the click handlers rely on it being open.
     */
    private static SQLiteDatabase database;
    /**
     * Resolved once, when the class loads.
     */
    private static final String databaseName = AppConfig.getDatabaseName();


    Boolean adsEnabled = false;

    /**
     * Assigned only when ads are enabled, and only used in that branch.
     */
    private Tracker tracker;

    Toolbar toolbar;


    /**
     * Picks the Html.fromHtml overload by SDK level, using legacy mode on N and above; callers use
     * toString() to keep the text and drop the styling.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }


    /**
     * The dialog title is the text of the option named by yourAnswer; any value other than "a",
     * "b" or "c" falls through to option D.
     */
    public void showResultDialog(String resultText, String yourAnswer) {
        String selectedOpt;
        if (yourAnswer.equals("a")) selectedOpt = optionAText;
        else if (yourAnswer.equals("b")) selectedOpt = optionBText;
        else if (yourAnswer.equals("c")) selectedOpt = optionCText;
        else selectedOpt = optionDText;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Changes the activity window's background, not the dialog's.
        getWindow().setBackgroundDrawableResource(R.color.primary);
        // Not cancelable, so the OK button is the only way out, and it always advances to the next
        // screen.
        builder.setCancelable(false);
        builder.setTitle(selectedOpt);
        builder.setIcon(R.drawable.ic_check_true);
        builder.setMessage(resultText);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                continueToNext();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Writes the letter into the yourans column of the question's row; the id is concatenated
     * straight into the where clause.
     */
    public void saveAnswer(String newQuestionId, String pressedAnswer) {
        ContentValues yourAnswer = new ContentValues();
        yourAnswer.put("yourans", pressedAnswer);
        database.update("questions", yourAnswer, "_id=" + newQuestionId, null);
    }

    /**
     * Runs after both right and wrong answers. It passes correctAnswer, so the dialog title shows
     * the correct option's text even when the explanation is blank.
     */
    public void showExplanation() {
        if (explanation.equals("") || explanation.equals("nothing")) {
            explanation = "";
        }
        showResultDialog(explanation, correctAnswer);
    }



    /**
     * Builds the same extras as continueToNext. catid, subjectid, position and score travel on so
     * the next instance can recompute its offset and keep the running score. This screen is
     * finished, so answered questions don't pile up behind the next one.
     */
    public void startNextQuestion() {
        Intent starNewIntent;
        // remainingCount 1 means this was the last question of the set: the result screen gets the
        // quiz id, the voice state and the title, while otherwise the next instance gets qunumber
        // + 1.
        if (remainingCount == 1) {
            starNewIntent = new Intent(getBaseContext(), ResultQuizActivity.class);
            starNewIntent.putExtra("realquizid", quizId);
            starNewIntent.putExtra("voicestatus", voiceStatus);
            starNewIntent.putExtra("quiztstring", quizTitle);
        } else {
            starNewIntent = new Intent(getBaseContext(), QuizQuestionActivity.class);
            starNewIntent.putExtra("qunumber", questionIndex + 1);
        }
        starNewIntent.putExtra("catid", categoryId);
        starNewIntent.putExtra("score", score);
        starNewIntent.putExtra("position", position);
        starNewIntent.putExtra("subjectid", subjectId);
        startActivity(starNewIntent);
        finish();
    }


    /**
     * Builds the same intent as startNextQuestion; reached from the OK button of the result dialog
     * instead of the posted runnable.
     */
    public void continueToNext() {
        Intent starNewIntent;
        if (remainingCount == 1) {
            starNewIntent = new Intent(getBaseContext(), ResultQuizActivity.class);
            starNewIntent.putExtra("realquizid", quizId);
            starNewIntent.putExtra("voicestatus", voiceStatus);
            starNewIntent.putExtra("quiztstring", quizTitle);
        } else {
            starNewIntent = new Intent(getBaseContext(), QuizQuestionActivity.class);
            starNewIntent.putExtra("qunumber", questionIndex + 1);
        }
        starNewIntent.putExtra("catid", categoryId);
        starNewIntent.putExtra("score", score);
        starNewIntent.putExtra("position", position);
        starNewIntent.putExtra("subjectid", subjectId);
        startActivity(starNewIntent);
        finish();
    }



    /**
     * onKeyDown consumes the back key and asks first; this override leaves for the quiz list
     * without asking.
     */
    @Override
    public void onBackPressed() {
        goToQuizList();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Non-null here because setSupportActionBar has just been given the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout adnew = findViewById(R.id.adnew);

        appConfig = new AppConfig(this);
        adsEnabled = appConfig.isAdsEnabled();
        // With ads enabled, the container is shown, a screen-view hit is sent under the class's
        // simple name, and a banner is loaded into the container.
        if (adsEnabled) {
            adnew.setVisibility(View.VISIBLE);
            tracker = ((AppController) getApplication()).getDefaultTracker();
            tracker.setScreenName("" + this.getClass().getSimpleName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

            // Create the banner AdView and load a request.
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
            adnew.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
            adView.loadAd(adRequest);
        } else {
            adnew.setVisibility(View.GONE);
        }


        // Assumes the intent carries extras. catid, subjectid, position and score read as 0 when a
        // key is absent.
        final Bundle extras = getIntent().getExtras();

        categoryId = extras.getInt("catid");
        subjectId = extras.getInt("subjectid");
        position = extras.getInt("position");
        if (getIntent().hasExtra("qunumber")) {
            questionIndex = extras.getInt("qunumber");
        } else {
            questionIndex = 0;
        }
        score = extras.getInt("score");
        // Reset for each new question, because each question runs in a new instance.
        answerable = true;
        quizQuestionCount = getResources().getInteger(R.integer.qucountquiz);

        final TextView questionNumberView = findViewById(R.id.qunum);
        final TextView questionTextView = findViewById(R.id.qu);
        final ImageView questionImageView = findViewById(R.id.qu_img);
        optionAButton = findViewById(R.id.opta);
        optionBButton = findViewById(R.id.optb);
        optionCButton = findViewById(R.id.optc);
        optionDButton = findViewById(R.id.optd);
        dateView = findViewById(R.id.dated);


        final DatabaseHelper databaseHelper = new DatabaseHelper(this, databaseName);
        // The cursors below are opened on this shared handle, and each is closed once read.
        database = databaseHelper.open();
        // Assumes the voice table has at least one row; on an empty table moveToFirst fails and
        // getInt throws.
        Cursor voiceQuery = database.rawQuery("SELECT status  FROM voice LIMIT 1", null);
        voiceQuery.moveToFirst();
        voiceStatus = voiceQuery.getInt(0);
        voiceQuery.close();

        // An aggregate with no GROUP BY returns exactly one row, so the loop reads it once. With
        // no questions the count is 0 and catname is null.
        Cursor categoryQuery = database.rawQuery("select COUNT(questions._id), category.catname FROM questions INNER JOIN category ON questions.catid=category._id WHERE questions.catid=" + categoryId,
                null);
        categoryQuery.moveToFirst();
        while (!categoryQuery.isAfterLast()) {
            questionCount = categoryQuery.getInt(0);
            categoryName = categoryQuery.getString(1);
            categoryQuery.moveToNext();
        }
        categoryQuery.close();
        pageCount = questionCount / quizQuestionCount;

        // Example: 10 per quiz, position 1, qunumber 4 gives offset 14, so the 15th row of the
        // category.
        questionOffset = quizQuestionCount * position + questionIndex;
        quizId = position + 1;

        // Category name, a fixed label, then the one-based quiz number, e.g. quizId 3 for position
        // 2.
        quizTitle = categoryName + " टेस्ट : " + quizId;
        TextView quizTitleView  = findViewById(R.id.quiztitle);
        quizTitleView.setText(quizTitle);
        final ImageButton voiceButton = findViewById(R.id.voice);
        if (voiceStatus == 1) {
            voiceButton.setImageResource(R.drawable.sound);
        } else {
            voiceButton.setImageResource(R.drawable.mute);
        }

        // Flips the persisted flag on the row with _id 1 and swaps the icon. The players are not
        // created or released here, so turning sound on mid-question plays nothing until the next
        // question's onCreate.
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ContentValues voiceValueStatus = new ContentValues();
                if (voiceStatus == 1) {
                    voiceValueStatus.put("status", 0);
                    database.update("voice", voiceValueStatus, "_id=1", null);
                    voiceButton.setImageResource(R.drawable.mute);
                    voiceStatus = 0;
                } else {
                    voiceValueStatus.put("status", 1);
                    database.update("voice", voiceValueStatus, "_id=1", null);
                    voiceButton.setImageResource(R.drawable.sound);
                    voiceStatus = 1;
                }

            }
        });

        // Picks the row at questionOffset among this category's rows. Columns are read by index: 0
        // id, 1 question, 2 to 5 options A to D, 6 answer, 11 explanation, 12 date, 13 image.
        final Cursor questionQuery = database.rawQuery("SELECT * from questions WHERE questions.catid=" + categoryId + " LIMIT 1 OFFSET " + questionOffset, null);
        questionQuery.moveToFirst();
        questionId = questionQuery.getString(0);
        questionText = questionQuery.getString(1);
        optionAText = questionQuery.getString(2);
        optionBText = questionQuery.getString(3);
        optionCText = questionQuery.getString(4);
        optionDText = questionQuery.getString(5);
        correctAnswer = questionQuery.getString(6);
        explanation = questionQuery.getString(11);
        imageUrl = questionQuery.getString(13);
        dateText = questionQuery.getString(12);
        // Each field is decoded and then its newlines become <br /> before fromHtml, which would
        // otherwise fold them into spaces. A malformed Base64 value throws
        // IllegalArgumentException, which this catch does not cover.
        try {
            byte[] questionData = Base64.decode(questionText, Base64.DEFAULT);
            questionText = new String(questionData, "UTF-8");
            questionText = fromHtml(questionText.replace("\n", "<br />")).toString();
            byte[] optionAData = Base64.decode(optionAText, Base64.DEFAULT);
            optionAText = new String(optionAData, "UTF-8");
            optionAText = fromHtml(optionAText.replace("\n", "<br />")).toString();
            byte[] optionBData = Base64.decode(optionBText, Base64.DEFAULT);
            optionBText = new String(optionBData, "UTF-8");
            optionBText = fromHtml(optionBText.replace("\n", "<br />")).toString();
            byte[] optionCData = Base64.decode(optionCText, Base64.DEFAULT);
            optionCText = new String(optionCData, "UTF-8");
            optionCText = fromHtml(optionCText.replace("\n", "<br />")).toString();
            byte[] optionDData = Base64.decode(optionDText, Base64.DEFAULT);
            optionDText = new String(optionDData, "UTF-8");
            optionDText = fromHtml(optionDText.replace("\n", "<br />")).toString();
            byte[] correctAnswerData = Base64.decode(correctAnswer, Base64.DEFAULT);
            correctAnswer = new String(correctAnswerData, "UTF-8");
            byte[] explanationData = Base64.decode(explanation, Base64.DEFAULT);
            explanation = new String(explanationData, "UTF-8");
            explanation = fromHtml(explanation.replace("\n", "<br />")).toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        correctAnswer = correctAnswer.replaceAll(questionId, "");
        questionTextView.setText(questionText);
        // Any listed marker value means no explanation, which lets a correct answer skip the
        // dialog.
        if (explanation.equals("nothing") || explanation.equals("") || explanation.equals(0) || explanation.equals("MA==") || explanation.equals("0")) {
            explanation = "";
        }
        correctAnswer = correctAnswer.replaceAll(questionId, "");

        questionNumberView.setText("" + (questionIndex + 1));
        optionAButton.setText(optionAText);
        optionBButton.setText(optionBText);
        optionCButton.setText(optionCText);
        optionDButton.setText(optionDText);

        // Marker values hide the image. Other values load through Glide with full disk caching,
        // which keeps both the source and the resized image.
        if (imageUrl.equals("") || imageUrl.equals("0") || imageUrl.equals(" ") || imageUrl.equals("no")) {
            questionImageView.setVisibility(View.GONE);
        } else {
            if (!imageUrl.startsWith("http")) {
                imageUrl = AppConfig.getBaseUrl() + "images/" + imageUrl + ".jpg";
            }
            if (!imageUrl.equals("") && !imageUrl.equals(null)) {
                questionImageView.setVisibility(View.VISIBLE);
                Glide.with(this).load(imageUrl).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).into(questionImageView);
            } else {
                questionImageView.setVisibility(View.GONE);
            }
        }

        // && binds tighter than ||, so the date shows only for category 1 with a date other than
        // "0"; a null date in category 1 shows empty text.
        if (dateText != null && dateText.equals("0") || categoryId != 1) {
            dateView.setVisibility(View.GONE);
        } else {
            dateView.setVisibility(View.VISIBLE);
            dateView.setText(dateText);

        }

        // Clears any answer stored by an earlier attempt, so the column reflects only the choice
        // made on this screen.
        ContentValues yourAnswer = new ContentValues();
        yourAnswer.put("yourans", "0");
        database.update("questions", yourAnswer, "_id=" + questionId, null);
        questionQuery.close();

        if (voiceStatus == 1) {
            rightSound = MediaPlayer.create(QuizQuestionActivity.this, R.raw.right);
            wrongSound = MediaPlayer.create(QuizQuestionActivity.this, R.raw.wrongnew);
            nextSound = MediaPlayer.create(QuizQuestionActivity.this, R.raw.next);
        }

        Cursor questionCountQuery = database.rawQuery("SELECT COUNT(*) AS qucount FROM questions WHERE questions.catid= " + categoryId, null);
        questionCountQuery.moveToFirst();
        questionCount = questionCountQuery.getInt(0);
        questionCountQuery.close();


        // Recomputed after the count queries; it drives both the progress strips and the
        // last-question check.
        remainingCount = quizQuestionCount - questionIndex;

        // The progress strips split the width by layout weight, e.g. with 10 per quiz at index 3
        // the weights are 3 and 7.
        LinearLayout.LayoutParams doneLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, questionIndex);
        LinearLayout.LayoutParams remainLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, remainingCount);
        LinearLayout done = findViewById(R.id.done);
        LinearLayout remain = findViewById(R.id.remain);
        done.setLayoutParams(remainLayout);
        remain.setLayoutParams(doneLayout);

        marksImage = findViewById(R.id.marks);
        marksAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.marks_anim_new);

        // All four buttons are disabled first, so only one tap is graded. A correct tap turns
        // green and advances after 500 ms, through the explanation if there is one. A wrong tap
        // turns red, always opens the explanation after 500 ms, and clears answerable. The
        // runnables are posted on optionDButton only for its delay.
        optionAButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionAButton.setEnabled(false);
                optionBButton.setEnabled(false);
                optionCButton.setEnabled(false);
                optionDButton.setEnabled(false);
                optionAButton.setBackgroundResource(R.drawable.button_custom_qu_selected);
                if (answerable) {
                    saveAnswer(questionId, "a");
                }
                if (correctAnswer.equals("a")) {
                    optionAButton.setBackgroundResource(R.drawable.button_custom_qu_green);
                    optionAButton.setEnabled(false);
                    optionBButton.setEnabled(false);
                    optionCButton.setEnabled(false);
                    optionDButton.setEnabled(false);
                    if (explanation.equals("")) {
                         optionDButton.postDelayed(nextQuestionRunnable, 500);
                    } else {
                        optionDButton.postDelayed(explanationRunnable, 500);
                    }
                    if (voiceStatus == 1 && rightSound != null) {
                        rightSound.start();
                    }
                    if (answerable) {
                        score++;
                    }
                } else {
                    optionDButton.postDelayed(explanationRunnable, 500);
                    if (voiceStatus == 1 && wrongSound != null) {
                        wrongSound.start();
                    }
                    optionAButton.setEnabled(false);
                    optionAButton.setBackgroundResource(R.drawable.button_custom_qu_red);
                    answerable = false;
                }
            }
        });
        // Same flow as option A, for the letter "b".
        optionBButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionAButton.setEnabled(false);
                optionBButton.setEnabled(false);
                optionCButton.setEnabled(false);
                optionDButton.setEnabled(false);
                optionBButton.setBackgroundResource(R.drawable.button_custom_qu_selected);
                if (answerable) {
                    saveAnswer(questionId, "b");
                }
                if (correctAnswer.equals("b")) {
                    optionBButton.setBackgroundResource(R.drawable.button_custom_qu_green);
                    optionAButton.setEnabled(false);
                    optionBButton.setEnabled(false);
                    optionCButton.setEnabled(false);
                    optionDButton.setEnabled(false);
                    if (explanation.equals("")) {
                        optionDButton.postDelayed(nextQuestionRunnable, 500);
                    } else {
                        optionDButton.postDelayed(explanationRunnable, 500);
                    }
                    if (voiceStatus == 1 && rightSound != null) {
                        rightSound.start();
                    }
                    if (answerable) {
                        score++;
                    }
                } else {
                    optionDButton.postDelayed(explanationRunnable, 500);
                    if (voiceStatus == 1 && wrongSound != null) {
                        wrongSound.start();
                    }
                    optionBButton.setEnabled(false);
                    optionBButton.setBackgroundResource(R.drawable.button_custom_qu_red);
                    answerable = false;
                }
            }
        });
        // Same flow as option A, for the letter "c".
        optionCButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionAButton.setEnabled(false);
                optionBButton.setEnabled(false);
                optionCButton.setEnabled(false);
                optionDButton.setEnabled(false);
                optionCButton.setBackgroundResource(R.drawable.button_custom_qu_selected);
                if (answerable) {
                    saveAnswer(questionId, "c");
                }
                if (correctAnswer.equals("c")) {
                    optionCButton.setBackgroundResource(R.drawable.button_custom_qu_green);
                    optionAButton.setEnabled(false);
                    optionBButton.setEnabled(false);
                    optionCButton.setEnabled(false);
                    optionDButton.setEnabled(false);
                    if (explanation.equals("")) {
                        optionDButton.postDelayed(nextQuestionRunnable, 500);
                    } else {
                        optionDButton.postDelayed(explanationRunnable, 500);
                    }
                    if (voiceStatus == 1 && rightSound != null) {
                        rightSound.start();
                    }
                    if (answerable) {
                        score++;
                    }
                } else {
                    optionDButton.postDelayed(explanationRunnable, 500);
                    if (voiceStatus == 1 && wrongSound != null) {
                        wrongSound.start();
                    }
                    optionCButton.setEnabled(false);
                    optionCButton.setBackgroundResource(R.drawable.button_custom_qu_red);
                    answerable = false;
                }
            }
        });
        // Same flow as option A, for the letter "d".
        optionDButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionAButton.setEnabled(false);
                optionBButton.setEnabled(false);
                optionCButton.setEnabled(false);
                optionDButton.setEnabled(false);
                optionDButton.setBackgroundResource(R.drawable.button_custom_qu_selected);
                if (answerable) {
                    saveAnswer(questionId, "d");
                }
                if (correctAnswer.equals("d")) {
                    optionDButton.setBackgroundResource(R.drawable.button_custom_qu_green);
                    optionAButton.setEnabled(false);
                    optionBButton.setEnabled(false);
                    optionCButton.setEnabled(false);
                    optionDButton.setEnabled(false);
                    if (explanation.equals("")) {
                        optionDButton.postDelayed(nextQuestionRunnable, 500);
                    } else {
                        optionDButton.postDelayed(explanationRunnable, 500);
                    }
                    if (voiceStatus == 1 && rightSound != null) {
                        rightSound.start();
                    }
                    if (answerable) {
                        score++;
                    }
                } else {
                    optionDButton.postDelayed(explanationRunnable, 500);
                    if (voiceStatus == 1 && wrongSound != null) {
                        wrongSound.start();
                    }
                    optionDButton.setEnabled(false);
                    optionDButton.setBackgroundResource(R.drawable.button_custom_qu_red);
                    answerable = false;
                }
            }
        });
        if (rightSound != null && rightSound.isPlaying()) {

            rightSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    rightSound.release();
                }
            });

        }
    }




    /**
     * Field initializers, so both runnables exist before onCreate posts them; each runs at most
     * once per screen.
     */
    Runnable explanationRunnable = new Runnable() {
        @Override
        public void run() {
            showExplanation();
        }
    };

    /**
     * Taken only after a correct answer when there is no explanation text.
     */
    Runnable nextQuestionRunnable = new Runnable() {
        @Override
        public void run() {
            startNextQuestion();
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Releases every player, playing or not; release also stops one that plays. Errors are ignored
     * so super.onDestroy() always runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (nextSound != null) {
                nextSound.release();
            }
            if (wrongSound != null) {
                wrongSound.release();
            }
            if (rightSound != null) {
                rightSound.release();
            }
        } catch (Exception e) {
            // ignored
        }

        super.onDestroy();
    }

    /**
     * Consumes the back key and asks through confirmExit, so the key event never reaches
     * onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                return true;
        }
        return super.onKeyDown(keycode, e);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.about:
                openAbout();
                return true;

            case R.id.contact:
                sendFeedback();
                return true;

            case R.id.apps:
                openAppStore();
                return true;

            // The toolbar's up arrow asks the same question as the back key before leaving.
            case android.R.id.home:
                confirmGoHome();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only players that are playing at that moment are stopped and released. The fields still
     * point to them afterwards, so onDestroy releases them again inside its own try.
     */
    @Override
    public void onPause() {
        try {
            if (nextSound != null && nextSound.isPlaying()) {
                nextSound.stop();
                nextSound.release();
            }
            if (wrongSound != null && wrongSound.isPlaying()) {
                wrongSound.stop();
                wrongSound.release();
            }
            if (rightSound != null && rightSound.isPlaying()) {
                rightSound.stop();
                rightSound.release();
            }
        } catch (Exception e) {
            // ignored
        }
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Yes returns to the quiz list for this category, and the score so far is not passed on; No
     * only closes the dialog.
     */
    protected void confirmExit() {
        new AlertDialog.Builder(QuizQuestionActivity.this).setMessage(getString(R.string.quiznoti))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        goToQuizList();
                        finish();
                    }

                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // We do nothing
            }

        }).show();
    }

    /**
     * Addresses a mail intent to the app's email resource through a chooser; if no activity can
     * take it, a short toast is shown instead.
     */
    public void sendFeedback() {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        final String registerEmail = getString(R.string.email);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{registerEmail});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback from " + getString(R.string.app_name));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Please write your feedback here.......");
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same prompt and outcome as confirmExit, used by the toolbar's up arrow.
     */
    protected void confirmGoHome() {
        new AlertDialog.Builder(QuizQuestionActivity.this).setMessage(getString(R.string.quiznoti))
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                goToQuizList();
                                finish();
                            }

                        }).setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // We do nothing
                    }

                }).show();
    }

    /**
     * Opens a market search URI; if no activity handles that scheme, a short toast is shown.
     */
    public void openAppStore() {
        Intent appStore = new Intent(Intent.ACTION_VIEW);
        appStore.setData(Uri.parse("market://search?q=pub:example_publisher"));
        try {
            startActivity(appStore);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There is no app store installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens AboutActivity with the "page" extra set to "about".
     */
    public void openAbout() {
        Intent goToAbout = new Intent(QuizQuestionActivity.this, AboutActivity.class);
        goToAbout.putExtra("page", "about");
        startActivity(goToAbout);
    }

    /**
     * Passes catid, subjectid and position back so the list reopens on the same category and set,
     * then finishes this screen.
     */
    public void goToQuizList() {
        Intent goToQuizList = new Intent(QuizQuestionActivity.this, QuizListActivityNew.class);
        goToQuizList.putExtra("catid", categoryId);
        goToQuizList.putExtra("subjectid", subjectId);
        goToQuizList.putExtra("position", position);
        startActivity(goToQuizList);
        finish();
    }

    /**
     * Assigned in onCreate only when ads are enabled; it stays null otherwise.
     */
    private AdView adView;

}
