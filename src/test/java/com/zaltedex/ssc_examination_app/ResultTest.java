/*
 * Robolectric tests of ResultQuizActivity, which grades a finished quiz, saves its score and
 * offers share, next, retry and review, plus the menu items it shares with the question screen.
 * result() builds the screen for category 2 with the extras the question screen sends.
 * savedScores() reads the quizscore table back as realquizid:score pairs, so a saved or replaced
 * score can be checked in one string. The review test first writes picks into the questions table,
 * because the review list reads them from there.
 */
package com.zaltedex.ssc_examination_app;

import static com.zaltedex.ssc_examination_app.AppTestSupport.allowSounds;
import static com.zaltedex.ssc_examination_app.AppTestSupport.context;
import static com.zaltedex.ssc_examination_app.AppTestSupport.database;
import static com.zaltedex.ssc_examination_app.AppTestSupport.firstValue;
import static com.zaltedex.ssc_examination_app.AppTestSupport.nextStarted;
import static com.zaltedex.ssc_examination_app.AppTestSupport.resourceOf;
import static com.zaltedex.ssc_examination_app.LaunchAndHomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaltedex.ssc_examination_app.activity.AboutActivity;
import com.zaltedex.ssc_examination_app.quiz.QuizListActivityNew;
import com.zaltedex.ssc_examination_app.quiz.QuizQuestionActivity;
import com.zaltedex.ssc_examination_app.quiz.ResultQuizActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    @Before
    public void setUp() {
        // Runs before each test so every result screen starts from the sound setup that
        // allowSounds makes. voicestatus 1 is also passed in the intent below.
        allowSounds();
    }

    /**
     * realquizid and the number in the title are both position plus one, the same way the question
     * screen builds them at the end of a quiz.
     */
    private static ResultQuizActivity result(int position, int score) {
        Intent start = new Intent(context(), ResultQuizActivity.class).putExtra("catid", 2).putExtra("subjectid", 2)
                .putExtra("realquizid", position + 1).putExtra("position", position).putExtra("score", score)
                .putExtra("quiztstring", "भौतिक विज्ञान टेस्ट : " + (position + 1)).putExtra("voicestatus", 1);
        return Robolectric.buildActivity(ResultQuizActivity.class, start).setup().get();
    }

    /**
     * group_concat joins every row for category 2, so a second row for the same quiz would show up
     * as an extra comma-separated pair.
     */
    private static String savedScores() {
        return firstValue("SELECT group_concat(realquizid || ':' || score) FROM quizscore WHERE catid=2");
    }

    @Test
    public void resultGradesSavesTheScoreOnceAndSharesThePercentage() {
        ResultQuizActivity first = result(0, 7);
        View screen = first.getWindow().getDecorView();
        // A score of 7 out of 10 gets the grade string gc and the mc icon, the same grade the quiz
        // list shows.
        assertEquals(first.getString(R.string.gc), text(screen, R.id.catname));
        assertEquals(R.drawable.mc, resourceOf(((ImageView) first.findViewById(R.id.imageView4)).getDrawable()));
        assertEquals("7", text(screen, R.id.rightqucount));
        // Wrong answers are the ten questions minus the score: 10 - 7 = 3.
        assertEquals("3", text(screen, R.id.wrongqucount));
        // The score is saved as soon as the screen is set up.
        assertEquals("1:7", savedScores());
        assertEquals(View.VISIBLE, first.findViewById(R.id.buttonNext).getVisibility());

        // sharenow starts a chooser, so the share intent is the one wrapped in EXTRA_INTENT. Its
        // text carries the quiz title and 7 shown as 70%.
        first.sharenow(null);
        Intent share = shadowOf(first).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("भौतिक विज्ञान टेस्ट : 1 is 70%"));

        // Next opens the list with the position raised by one, from 0 to 1, so the following quiz
        // is selected.
        first.findViewById(R.id.buttonNext).performClick();
        assertEquals(1, nextStarted(first, QuizListActivityNew.class).getIntExtra("position", 0));

        // A retake of the same quiz replaces its score.
        ResultQuizActivity retake = result(0, 9);
        // A 9 grades as gb, and the single 1:9 pair shows that the earlier 1:7 row was replaced
        // rather than joined by a second row.
        assertEquals(retake.getString(R.string.gb), text(retake.getWindow().getDecorView(), R.id.catname));
        assertEquals("1:9", savedScores());
    }

    @Test
    public void lastQuizHidesNextAndRetryReturnsToTheList() {
        // Position 1 is the last quiz in this category, and a full 10 grades as ga.
        ResultQuizActivity last = result(1, 10);
        assertEquals(last.getString(R.string.ga), text(last.getWindow().getDecorView(), R.id.catname));
        assertEquals(View.GONE, last.findViewById(R.id.buttonNext).getVisibility());
        // Retry returns to the list at the same catid and position and closes the result screen.
        last.findViewById(R.id.retryButton).performClick();
        Intent list = nextStarted(last, QuizListActivityNew.class);
        assertEquals(2, list.getIntExtra("catid", 0));
        assertEquals(1, list.getIntExtra("position", 0));
        assertTrue(last.isFinishing());
    }

    @Test
    public void reviewMarksRightAndWrongPicksAndReportsByEmail() {
        // Questions 11 and 12 get the pick a before the screen opens. That is right for 11 and
        // wrong for 12, and the other eight stay unanswered.
        ContentValues pick = new ContentValues();
        pick.put("yourans", "a");
        database().update("questions", pick, "_id IN (11, 12)", null);
        ResultQuizActivity result = result(0, 1);
        // goreview swaps the result box for the review box within the same activity.
        result.goreview(null);
        assertEquals(View.VISIBLE, result.findViewById(R.id.reviewbox).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.resultboxa).getVisibility());
        ListView review = result.findViewById(R.id.listView1);
        // There is one review row per question of the quiz, ten in all.
        assertEquals(10, review.getCount());

        View right = review.getAdapter().getView(0, null, review);
        assertEquals("1. प्रकाश की चाल सबसे अधिक किसमें होती है?", text(right, R.id.qu));
        // A right pick gives the row the right_c background, and this question has no explanation,
        // so its box stays hidden.
        assertEquals(R.drawable.right_c, resourceOf(right.findViewById(R.id.l3).getBackground()));
        assertEquals(View.GONE, right.findViewById(R.id.expbox).getVisibility());

        View wrong = review.getAdapter().getView(1, null, review);
        // For a wrong pick the row turns wrong_c, the chosen option goes red, and the correct one,
        // optb, goes green and bold.
        assertEquals(R.drawable.wrong_c, resourceOf(wrong.findViewById(R.id.l3).getBackground()));
        assertEquals(ContextCompat.getColor(result, R.color.red), ((TextView) wrong.findViewById(R.id.opta)).getCurrentTextColor());
        TextView answer = wrong.findViewById(R.id.optb);
        assertEquals(ContextCompat.getColor(result, R.color.green), answer.getCurrentTextColor());
        assertEquals(Typeface.BOLD, answer.getTypeface().getStyle());

        View explained = review.getAdapter().getView(5, null, review);
        // An unanswered question keeps the plain background, and this one has an explanation, so
        // its box is shown.
        assertEquals(R.drawable.button_custom_plan, resourceOf(explained.findViewById(R.id.l3).getBackground()));
        assertEquals(View.VISIBLE, explained.findViewById(R.id.expbox).getVisibility());
        assertEquals("ध्वनि को चलने के लिए माध्यम चाहिए।", text(explained, R.id.exp));

        // Report opens an email chooser whose text names the category and question, c_2_q 12, for
        // the wrong row.
        wrong.findViewById(R.id.buttonReport).performClick();
        Intent report = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", report.getType());
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("c_2_q 12"));

        // Back from the review returns to the result box instead of leaving the activity.
        result.onBackPressed();
        assertEquals(View.VISIBLE, result.findViewById(R.id.resultboxa).getVisibility());
    }

    @Test
    public void menusOpenAboutFeedbackAndMoreApps() {
        Intent start = new Intent(context(), QuizQuestionActivity.class).putExtra("catid", 2).putExtra("subjectid", 2);
        // The result screen and a question screen started with only catid and subjectid must both
        // handle the same three menu items.
        Activity[] screens = {result(0, 5), Robolectric.buildActivity(QuizQuestionActivity.class, start).setup().get()};
        for (Activity screen : screens) {
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.about));
            assertEquals("about", nextStarted(screen, AboutActivity.class).getStringExtra("page"));
            // Contact starts a chooser for an email whose first recipient is R.string.email.
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.contact));
            Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(context().getString(R.string.email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            // Apps opens a URI with the market scheme.
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.apps));
            assertEquals("market", shadowOf(screen).getNextStartedActivity().getData().getScheme());
        }
        // Without an app store the menu item says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric refuse intents that no registered activity
        // handles, so the market link fails on both screens and each must show the toast instead
        // of crashing.
        for (Activity screen : screens) {
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.apps));
            assertEquals("There is no app store installed.", ShadowToast.getTextOfLatestToast());
        }
        // AboutActivity must also set up when started with no page extra.
        Robolectric.buildActivity(AboutActivity.class).setup();
    }
}
