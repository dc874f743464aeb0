/*
 * Checks launch and the home screen against the bundled data. The first test times the splash's
 * seeding, its sync start and its opening of the home screen. The second adjusts progress and a
 * score, then checks each subject cell, the quote header, the saved total, a cell's click and the
 * double back press.
 */
package com.zaltedex.ssc_examination_app;

import static com.zaltedex.ssc_examination_app.AppTestSupport.context;
import static com.zaltedex.ssc_examination_app.AppTestSupport.database;
import static com.zaltedex.ssc_examination_app.AppTestSupport.nextStarted;
import static com.zaltedex.ssc_examination_app.AppTestSupport.saveScore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltedex.ssc_examination_app.activity.MainActivity;
import com.zaltedex.ssc_examination_app.activity.ProgressStore;
import com.zaltedex.ssc_examination_app.activity.SplashActivity;
import com.zaltedex.ssc_examination_app.adapters.CategoryAdapter;
import com.zaltedex.ssc_examination_app.quiz.QuizListActivityNew;
import com.zaltedex.ssc_examination_app.service.MyService;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndHomeTest {

    @Test
    public void firstLaunchSeedsProgressStartsSyncAndOpensHomeAfterOneSecond() {
        // setup() runs create, start and resume, so the splash has already seeded progress and
        // asked for the service before these checks.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // First launch seeds both values with the same 45, so no bundled question counts as new.
        assertEquals(45, ProgressStore.getStoredCount(context()));
        assertEquals(45, ProgressStore.getLastStoredId(context()));
        assertEquals(MyService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        // 900 ms of looper time is short of the splash timer, so nothing has started yet; the next
        // 100 ms reaches the full second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        nextStarted(splash, MainActivity.class);

        // A later start keeps the stored progress and starts no sync.
        ProgressStore.setStoredCount(50, context());
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(50, ProgressStore.getStoredCount(context()));
        assertNull(shadowOf(again).getNextStartedService());
    }

    @Test
    public void homeShowsSubjectsInOrderWithCountsBadgeScoreAndQuote() {
        // Lowering the last stored id to 43 makes the questions above it new; the test expects two
        // of them, on the third subject's badge.
        ProgressStore.setLastStoredId(43, context());
        // One score of 10 for the first quiz of category 2; it feeds the first cell's bar and the
        // totalscore preference.
        saveScore(2, 1, 10);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridViewWithHeaderAndFooter grid = main.findViewById(R.id.listView1);
        ListAdapter cells = grid.getOriginalAdapter();
        assertEquals(3, cells.getCount());
        // Online, the empty banner takes no room: the grid fills a phone-sized window.
        View window = main.getWindow().getDecorView();
        // An exact 480 by 800 measure and layout give grid.getHeight() a real value to compare.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        assertEquals(View.VISIBLE, main.findViewById(R.id.adnew).getVisibility());
        assertTrue(grid.getHeight() > 400);

        View science = cells.getView(0, null, grid);
        assertEquals("सामान्य विज्ञान", text(science, R.id.textCatnamenew));
        assertEquals("3 Tests\n(30 Questions)", text(science, R.id.textQc));
        assertEquals(View.GONE, science.findViewById(R.id.newqc).getVisibility());
        // 10 of 30 questions right: a third of the bar.
        assertEquals(33f, weight(science, R.id.remain), 0);
        assertEquals(67f, weight(science, R.id.done), 0);

        assertEquals("सामान्य ज्ञान", text(cells.getView(1, null, grid), R.id.textCatnamenew));
        assertEquals("1 Tests\n(10 Questions)", text(cells.getView(1, null, grid), R.id.textQc));

        View maths = cells.getView(2, null, grid);
        // The third subject shows the dailygknull string in place of counts, yet still carries the
        // new-question badge.
        assertEquals(main.getString(R.string.dailygknull), text(maths, R.id.textQc));
        assertEquals(View.VISIBLE, maths.findViewById(R.id.newqc).getVisibility());
        assertEquals("2", text(maths, R.id.newqc));

        View header = grid.getAdapter().getView(0, null, grid);
        String quote = text(header, R.id.quote_text) + "#" + text(header, R.id.quote_text_author);
        // The header's quote and author, joined by '#', must equal one entry of quotes_array.
        assertTrue(Arrays.asList(main.getResources().getStringArray(R.array.quotes_array)).contains(quote));
        // The only saved score is 10, so the total kept in the app_name + "_prefs" preferences is
        // 10.
        assertEquals(10, main.getSharedPreferences(main.getString(R.string.app_name) + "_prefs", 0).getInt("totalscore", -1));

        // The header fills the first row of two cells; the first subject cell opens its quiz list.
        grid.performItemClick(null, 2, 0);
        Intent list = nextStarted(main, QuizListActivityNew.class);
        // The first subject cell carries subject 2 and category 2 into the quiz list's extras.
        assertEquals(2, list.getIntExtra("subjectid", 0));
        assertEquals(2, list.getIntExtra("catid", 0));

        // The subjects' adapter takes an empty cursor on a plain list too.
        new ListView(main).setAdapter(new CategoryAdapter(main, R.layout.category_one_row_new,
                database().rawQuery("SELECT * FROM subjects WHERE 0", null), 0));

        // The first press only shows the toast; a second press straight after finishes the
        // activity.
        main.onBackPressed();
        assertEquals("Press again to exit !", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Shared with the other test classes; the view under id must be a TextView.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads the LinearLayout weight that sets the view's share of its bar.
     */
    private static float weight(View parent, int id) {
        return ((LinearLayout.LayoutParams) parent.findViewById(id).getLayoutParams()).weight;
    }
}
