/*
 * Robolectric tests of fetching new and changed questions over HTTP: the refresh screen opened
 * from a notification, the first-launch download service, the update service and HttpFetcher. One
 * server runs for the whole class. The failure test redirects requests elsewhere through the
 * ssc.server system property. Each test starts with 45 questions held and the progress store at 45
 * for both the stored count and the last stored id, so the server's five newer questions are the
 * ones to add. Work runs off the main thread, so tests wait with idleUntil for a visible outcome
 * such as a started activity, a stored count or a preference before asserting.
 */
package com.zaltedex.ssc_examination_app;

import static com.zaltedex.ssc_examination_app.AppTestSupport.allowSounds;
import static com.zaltedex.ssc_examination_app.AppTestSupport.context;
import static com.zaltedex.ssc_examination_app.AppTestSupport.database;
import static com.zaltedex.ssc_examination_app.AppTestSupport.firstValue;
import static com.zaltedex.ssc_examination_app.AppTestSupport.idleUntil;
import static com.zaltedex.ssc_examination_app.AppTestSupport.nextStarted;
import static com.zaltedex.ssc_examination_app.AppTestSupport.startQuestionServer;
import static com.zaltedex.ssc_examination_app.LaunchAndHomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.zaltedex.ssc_examination_app.activity.AppConfig;
import com.zaltedex.ssc_examination_app.activity.MainActivity;
import com.zaltedex.ssc_examination_app.activity.NotificationClickActivity;
import com.zaltedex.ssc_examination_app.activity.ProgressStore;
import com.zaltedex.ssc_examination_app.quiz.QuizQuestionActivity;
import com.zaltedex.ssc_examination_app.service.MyService;
import com.zaltedex.ssc_examination_app.service.MyUpdateQuService;
import com.zaltedex.ssc_examination_app.utils.HttpFetcher;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The question sync, against the stand-in question server of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Shared by every test in the class. Its port is also used to restore ssc.server after the
     * failure test.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = startQuestionServer();
    }

    @AfterClass
    public static void stopServer() {
        // stop(0) closes the server without waiting for open exchanges. Clearing the property
        // keeps this address from carrying over to other test classes in the same JVM.
        server.stop(0);
        System.clearProperty("ssc.server");
    }

    @Before
    public void seedAsTheFirstLaunchDoes() {
        // Sets both values to 45, the numbers the first launch records, so each sync starts from
        // the same baseline.
        ProgressStore.setStoredCount(45, context());
        ProgressStore.setLastStoredId(45, context());
    }

    /**
     * Counts every row in questions. firstValue returns text, so the count is parsed.
     */
    private static int questionCount() {
        return Integer.parseInt(firstValue("SELECT COUNT(*) FROM questions"));
    }

    /**
     * Reads the text of the notification at index 0 of those posted in the current test.
     */
    private static String latestNotificationText() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification last = shadowOf(manager).getAllNotifications().get(0);
        return last.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void refreshStoresNewQuestionsThatHomeThenCountsAsNew() {
        // Opening the refresh screen starts the download itself. The test idles until the screen
        // starts its next activity, which happens once the download has ended.
        NotificationClickActivity refresh = Robolectric.buildActivity(NotificationClickActivity.class).setup().get();
        idleUntil(() -> shadowOf(refresh).peekNextStartedActivity() != null);

        // The count goes from 45 to 50 while the last stored id stays 45, which leaves those five
        // questions to be counted as new at home.
        assertEquals(50, questionCount());
        assertEquals(50, ProgressStore.getStoredCount(context()));
        assertEquals(45, ProgressStore.getLastStoredId(context()));
        // A successful refresh also starts MyUpdateQuService.
        assertEquals(MyUpdateQuService.class.getName(), shadowOf(refresh).getNextStartedService().getComponent().getClassName());
        assertEquals("New 5 questions added.", latestNotificationText());
        nextStarted(refresh, MainActivity.class);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridViewWithHeaderAndFooter grid = home.findViewById(R.id.listView1);
        // getOriginalAdapter gives the grid's own adapter without the header and footer wrapper,
        // so index 2 is the third category tile.
        View maths = grid.getOriginalAdapter().getView(2, null, grid);
        assertEquals("1 Tests\n(10 Questions)", text(maths, R.id.textQc));
        // newqc shows the five questions added above the last stored id of 45.
        assertEquals("5", text(maths, R.id.newqc));

        // A second refresh finds nothing newer on the server, so it only toasts and stores
        // nothing.
        NotificationClickActivity again = Robolectric.buildActivity(NotificationClickActivity.class).setup().get();
        idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals("Already Updated", ShadowToast.getTextOfLatestToast());
        assertEquals(50, questionCount());
    }

    @Test
    public void refreshThatCannotReachTheServerSaysSoAndReturnsHome() {
        // Nothing listens on port 1 of the local host, so the request fails.
        System.setProperty("ssc.server", "http://127.0.0.1:1/");
        try {
            NotificationClickActivity refresh = Robolectric.buildActivity(NotificationClickActivity.class).setup().get();
            idleUntil(() -> shadowOf(refresh).peekNextStartedActivity() != null);
            assertEquals(context().getString(R.string.errorupdate), ShadowToast.getTextOfLatestToast());
            nextStarted(refresh, MainActivity.class);
        } finally {
            // Restores the address of this class's server even when an assertion fails, so later
            // tests still reach it.
            System.setProperty("ssc.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }
    }

    @Test
    public void refreshOfflineSaysSoAndReturnsHome() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen gives up before sending any request.
        shadowOf(manager).setActiveNetworkInfo(null);
        NotificationClickActivity refresh = Robolectric.buildActivity(NotificationClickActivity.class).setup().get();
        // The toast is shown during setup itself, so no idling is needed, and the question count
        // stays at 45.
        assertEquals("Internet not available!", ShadowToast.getTextOfLatestToast());
        nextStarted(refresh, MainActivity.class);
        assertEquals(45, questionCount());
    }

    @Test
    public void firstLaunchServiceDownloadsInTheBackgroundAndNotifies() {
        // startCommand(0, 1) passes start id 1, which the service later hands to stopSelf.
        Robolectric.buildService(MyService.class, new Intent(context(), MyService.class)).create().startCommand(0, 1);
        // The stored count reaching 50 marks the end of the background download.
        idleUntil(() -> ProgressStore.getStoredCount(context()) == 50);
        assertEquals(45, ProgressStore.getLastStoredId(context()));
        assertEquals(50, questionCount());
        assertEquals("New 5 questions added.", latestNotificationText());
    }

    @Test
    public void serviceSkipsAQuestionStoredMeanwhileAndStoresTheRest() throws InterruptedException {
        MyService service = Robolectric.buildService(MyService.class, new Intent(context(), MyService.class)).create().startCommand(0, 1).get();
        // Its request has gone out when the worker stops the service; the main looper has not run.
        long end = System.currentTimeMillis() + 15000;
        // Polls every 5 ms on the test thread, for at most 15 seconds, until stopSelf has been
        // called with start id 1.
        while (shadowOf(service).getStopSelfId() != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // Row 46 is inserted in that gap, so the storing step finds it already held and skips it.
        database().execSQL("INSERT INTO questions (_id, catid) VALUES (46, 4)");
        idleUntil(() -> ProgressStore.getStoredCount(context()) == 50);
        assertEquals(50, questionCount());
        // Only four of the five fetched questions are added, but the stored count still ends at
        // 50, matching the table.
        assertEquals("New 4 questions added.", latestNotificationText());
    }

    @Test
    public void updateServiceOverwritesChangedQuestionsItHoldsAndRemembersTheDay() {
        // Runs the service that rewrites changed questions already held.
        Robolectric.buildService(MyUpdateQuService.class, new Intent(context(), MyUpdateQuService.class)).create().startCommand(0, 1);
        // The service records its run in these preferences, named after the app name.
        String prefs = context().getString(R.string.app_name) + "_prefs";
        // datedupdate starts empty, so a non-empty value marks the end of the run.
        idleUntil(() -> !context().getSharedPreferences(prefs, 0).getString("datedupdate", "").isEmpty());

        // The stored value is today's date in yyyyMMdd form.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), context().getSharedPreferences(prefs, 0).getString("datedupdate", ""));
        // Questions 5 and 12 now hold the server's changed explanations.
        assertTrue(explanation(5).contains("2019"));
        assertTrue(explanation(12).startsWith("1 न्यूटन"));
        // Question 49 changed on the server too, but it is not held here, so it is not added.
        assertEquals(45, questionCount());
    }

    /**
     * Explanations are stored Base64-encoded, and this decodes one as UTF-8 for comparison.
     */
    private static String explanation(int id) {
        String stored = firstValue("SELECT explanation FROM questions WHERE _id=" + id);
        return new String(Base64.decode(stored, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    @Test
    public void questionImageIsLoadedFromTheServer() {
        allowSounds();
        // Inserts question 48 directly. Each text field is Base64-encoded as the table stores it,
        // and img is set so the screen must load an image.
        ContentValues q48 = new ContentValues();
        q48.put("_id", 48);
        for (String field : new String[]{"question", "opta", "optb", "optc", "optd"}) {
            q48.put(field, Base64.encodeToString(field.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        q48.put("ans", Base64.encodeToString("48b".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        q48.put("catid", 4);
        q48.put("img", "q48");
        database().insert("questions", null, q48);
        // catid 4 with qunumber 5 opens the inserted row, as the visible image view below
        // confirms.
        Intent start = new Intent(context(), QuizQuestionActivity.class).putExtra("catid", 4).putExtra("qunumber", 5);
        QuizQuestionActivity quiz = Robolectric.buildActivity(QuizQuestionActivity.class, start).setup().get();
        ImageView image = quiz.findViewById(R.id.qu_img);
        // The view is shown as soon as the question has an img value. The drawable arrives later
        // from the server, so the test idles until it is set.
        assertEquals(View.VISIBLE, image.getVisibility());
        idleUntil(() -> image.getDrawable() != null);
    }

    @Test
    public void fetcherReturnsTheBodyOrNull() {
        // The question list for qid=49 starts with question 50 and keeps its trailing newline. The
        // body is passed as the assertion message so a failure shows it.
        String body = new HttpFetcher().fetch(AppConfig.getBaseUrl() + "v4/v5_arrayofquenc.php?qid=49");
        assertTrue(body, body.startsWith("[{\"id\":\"50\"") && body.endsWith("]\n"));
        // A path the server lacks yields null, and so does a port with no listener. An existing
        // image path returns a non-null body, so binary responses come back too.
        assertNull(new HttpFetcher().fetch(AppConfig.getBaseUrl() + "images/none.jpg"));
        assertNull(new HttpFetcher().fetch("http://127.0.0.1:1/"));
        assertNotNull(new HttpFetcher().fetch(AppConfig.getBaseUrl() + "images/q48.jpg"));
    }
}
