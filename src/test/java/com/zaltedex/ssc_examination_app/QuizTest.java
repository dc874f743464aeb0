/*
 * Robolectric tests of the quiz flow: the quiz list with saved scores and grade icons, how the
 * question screen handles right and wrong picks, the explanation dialog, the voice toggle, the
 * Back prompt and the hand-off to the result screen. Each question test builds
 * QuizQuestionActivity through question() with fixed extras, clicks an option, then advances the
 * main looper. The next question, dialog or result only appears after that idling, not inside the
 * click. Each pick is checked both on screen and in the questions table through yourAnswer(), and
 * started activities are read back with nextStarted.
 */
package com.zaltedex.ssc_examination_app;

import static com.zaltedex.ssc_examination_app.AppTestSupport.allowSounds;
import static com.zaltedex.ssc_examination_app.AppTestSupport.context;
import static com.zaltedex.ssc_examination_app.AppTestSupport.firstValue;
import static com.zaltedex.ssc_examination_app.AppTestSupport.nextStarted;
import static com.zaltedex.ssc_examination_app.AppTestSupport.resourceOf;
import static com.zaltedex.ssc_examination_app.AppTestSupport.saveScore;
import static com.zaltedex.ssc_examination_app.LaunchAndHomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltedex.ssc_examination_app.quiz.QuizItem;
import com.zaltedex.ssc_examination_app.quiz.QuizListActivityNew;
import com.zaltedex.ssc_examination_app.quiz.QuizQuestionActivity;
import com.zaltedex.ssc_examination_app.quiz.QuizRowAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the sound setup that
        // AppTestSupport.allowSounds establishes.
        allowSounds();
    }

    @Test
    public void quizListShowsEachFullQuizWithItsScoreAndOpensTheTappedOne() {
        // Stores a score of 7 that the list must show on its second row, both as 70% and as the
        // weight of the remain bar.
        saveScore(2, 2, 7);
        Intent start = new Intent(context(), QuizListActivityNew.class)
                .putExtra("subjectid", 2).putExtra("catid", 2).putExtra("position", 1);
        QuizListActivityNew list = Robolectric.buildActivity(QuizListActivityNew.class, start).setup().get();
        ListView rows = list.findViewById(R.id.listView1);

        // The list holds three quizzes, and the position extra of 1 preselects the second row.
        assertEquals(3, rows.getCount());
        assertEquals(1, rows.getCheckedItemPosition());
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("भौतिक विज्ञान टेस्ट : 2", text(second, R.id.quizname));
        assertEquals("70%", text(second, R.id.result));
        assertEquals(R.drawable.mc, resourceOf(((ImageView) second.findViewById(R.id.imageView2)).getDrawable()));
        // The remain view's layout weight is the raw score, 7, not the percentage shown beside it.
        assertEquals(7f, ((LinearLayout.LayoutParams) second.findViewById(R.id.remain).getLayoutParams()).weight, 0);
        // A quiz with no saved score shows 0%.
        assertEquals("0%", text(rows.getAdapter().getView(0, null, rows), R.id.result));
        // The third row starts a different title series, and the click below confirms it opens
        // catid 3 at position 0.
        assertEquals("रसायन विज्ञान टेस्ट : 1", text(rows.getAdapter().getView(2, null, rows), R.id.quizname));

        // Tapping the third row must open that quiz's first question: catid 3, the subject kept at
        // 2, and position 0 within its own series.
        rows.performItemClick(null, 2, 0);
        Intent quiz = nextStarted(list, QuizQuestionActivity.class);
        assertEquals(3, quiz.getIntExtra("catid", 0));
        assertEquals(2, quiz.getIntExtra("subjectid", 0));
        assertEquals(0, quiz.getIntExtra("position", -1));
    }

    @Test
    public void gradesFollowTheResultScreensScale() {
        // The second QuizItem argument is the value being graded: 5, 6, 8 and 10 give mn, mc, mb
        // and ma. The score of 7 in the list test also gave mc, so 6 and 7 share a grade.
        ArrayList<QuizItem> quizzes = new ArrayList<>(Arrays.asList(new QuizItem("a", 5, 2, 0),
                new QuizItem("b", 6, 2, 1), new QuizItem("c", 8, 2, 2), new QuizItem("d", 10, 2, 3)));
        QuizRowAdapter adapter = new QuizRowAdapter(context(), R.layout.quiz_one_row, quizzes);
        int[] grades = {R.drawable.mn, R.drawable.mc, R.drawable.mb, R.drawable.ma};
        for (int i = 0; i < grades.length; i++) {
            // getView is called with a null parent, and the row must still inflate with its grade
            // image.
            ImageView grade = adapter.getView(i, null, null).findViewById(R.id.imageView2);
            assertEquals(grades[i], resourceOf(grade.getDrawable()));
        }
    }

    /**
     * Opens a question screen where catId picks the questions, position is the quiz's place in the
     * list, index is the zero-based question number and score is the running total carried from
     * earlier questions. subjectid is always 2.
     */
    private QuizQuestionActivity question(int catId, int position, int index, int score) {
        Intent start = new Intent(context(), QuizQuestionActivity.class).putExtra("catid", catId)
                .putExtra("subjectid", 2).putExtra("position", position).putExtra("qunumber", index).putExtra("score", score);
        return Robolectric.buildActivity(QuizQuestionActivity.class, start).setup().get();
    }

    /**
     * Reads the option letter that the screen stored in the yourans column for the given question
     * id after a pick.
     */
    private static String yourAnswer(int id) {
        return firstValue("SELECT yourans FROM questions WHERE _id=" + id);
    }

    @Test
    public void rightPickTurnsGreenScoresAndMovesOn() {
        QuizQuestionActivity quiz = question(1, 0, 0, 0);
        assertEquals("भारत की राजधानी क्या है?", text(quiz.getWindow().getDecorView(), R.id.qu));
        assertEquals("दैनिक सामान्य ज्ञान टेस्ट : 1", text(quiz.getWindow().getDecorView(), R.id.quiztitle));
        // Category 1 shows a dated line under the title, while category 2 in the next test hides
        // it.
        assertEquals("01-11-2026", text(quiz.getWindow().getDecorView(), R.id.dated));
        // This question has no image attached, so the image view stays gone.
        assertEquals(View.GONE, quiz.findViewById(R.id.qu_img).getVisibility());
        Button right = quiz.findViewById(R.id.opta);
        assertEquals("नई दिल्ली", right.getText().toString());

        right.performClick();
        assertEquals(R.drawable.button_custom_qu_green, resourceOf(right.getBackground()));
        // The pick is written to the database at once, before any delay or dialog.
        assertEquals("a", yourAnswer(1));
        // The question has an explanation, so the dialog comes before the next question.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = nextStarted(quiz, QuizQuestionActivity.class);
        // The next question screen gets index 1 and a score raised from 0 to 1, and the current
        // screen finishes.
        assertEquals(1, next.getIntExtra("qunumber", 0));
        assertEquals(1, next.getIntExtra("score", 0));
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void wrongPickTurnsRedAndTheDialogNamesTheRightOption() {
        QuizQuestionActivity quiz = question(2, 0, 0, 3);
        // A starting score of 3 lets the test check that a wrong pick carries the total over
        // unchanged.
        assertEquals(View.GONE, quiz.findViewById(R.id.dated).getVisibility());
        Button wrong = quiz.findViewById(R.id.optb);
        wrong.performClick();
        assertEquals(R.drawable.button_custom_qu_red, resourceOf(wrong.getBackground()));
        assertEquals("b", yourAnswer(11));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's title is the text of the right option, not of the one that was picked.
        assertEquals("निर्वात", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, nextStarted(quiz, QuizQuestionActivity.class).getIntExtra("score", -1));
    }

    @Test
    public void theLastQuestionLeadsToTheResult() {
        // Index 9 is the tenth and last question of the quiz at position 1, with 9 points so far.
        QuizQuestionActivity quiz = question(2, 1, 9, 9);
        // The shown question number is the index plus one.
        assertEquals("10", text(quiz.getWindow().getDecorView(), R.id.qunum));
        quiz.findViewById(R.id.optb).performClick();
        // optb is right here and no dialog appears, so the result screen starts after the 500 ms
        // delay alone, with the score raised to 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent result = nextStarted(quiz, com.zaltedex.ssc_examination_app.quiz.ResultQuizActivity.class);
        assertEquals(10, result.getIntExtra("score", 0));
        // realquizid is position plus one, and the quiz title is passed on for the result screen.
        assertEquals(2, result.getIntExtra("realquizid", 0));
        assertEquals(1, result.getIntExtra("position", 0));
        assertEquals("भौतिक विज्ञान टेस्ट : 2", result.getStringExtra("quiztstring"));
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void soundButtonTogglesTheSavedVoiceSetting() {
        QuizQuestionActivity quiz = question(2, 0, 0, 0);
        ImageButton voice = quiz.findViewById(R.id.voice);
        assertEquals(R.drawable.sound, resourceOf(voice.getDrawable()));
        voice.performClick();
        assertEquals(R.drawable.mute, resourceOf(voice.getDrawable()));
        // Muting writes status 0 to the voice table, so the setting outlasts the screen.
        assertEquals("0", firstValue("SELECT status FROM voice"));
        voice.performClick();
        assertEquals(R.drawable.sound, resourceOf(voice.getDrawable()));
    }

    @Test
    public void backAsksBeforeLeavingForTheQuizList() {
        QuizQuestionActivity quiz = question(3, 0, 4, 2);
        // onKeyDown consumes Back and shows a confirmation dialog instead of leaving.
        assertTrue(quiz.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button only dismisses the prompt and keeps the quiz open.
        assertFalse(quiz.isFinishing());

        quiz.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button leads to the quiz list for the same catid once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent list = nextStarted(quiz, QuizListActivityNew.class);
        assertEquals(3, list.getIntExtra("catid", 0));
        assertTrue(quiz.isFinishing());
    }
}
