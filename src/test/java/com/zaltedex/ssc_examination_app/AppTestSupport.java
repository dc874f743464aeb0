/*
 * Static helpers the Robolectric tests share. Each database() call opens a fresh DatabaseHelper on
 * the app's database file, and the query and score helpers go through it. idleUntil, nextStarted
 * and resourceOf read Robolectric's shadows of the looper, activities and drawables.
 */
package com.zaltedex.ssc_examination_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import com.zaltedex.ssc_examination_app.activity.AppConfig;
import com.zaltedex.ssc_examination_app.dbhelper.DatabaseHelper;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.QuestionServer;

/** Helpers shared by the tests: the app's database, the main looper, started intents. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in question server of stubs/server on a free port and points the app at it. */
    static HttpServer startQuestionServer() throws IOException {
        // Port 0 lets the system pick a free port; the chosen port is read back from the server's
        // address.
        HttpServer server = QuestionServer.start(0, Paths.get("stubs", "server"));
        // AppConfig.getBaseUrl() reads this property on every call, so every request made after
        // this point goes to this server.
        System.setProperty("ssc.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    static SQLiteDatabase database() {
        return new DatabaseHelper(context(), AppConfig.getDatabaseName()).open();
    }

    /** The first column of the query's first row. */
    static String firstValue(String sql) {
        Cursor c = database().rawQuery(sql, null);
        // The query must return at least one row, because the result of moveToFirst() is not
        // checked.
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    static void saveScore(int catId, int realQuizId, int score) {
        ContentValues values = new ContentValues();
        values.put("catid", catId);
        values.put("realquizid", realQuizId);
        values.put("score", score);
        // Writes the quizscore shape that QuizListActivityNew reads: catid, the 1-based realquizid
        // and the score.
        database().insert("quizscore", null, values);
    }

    /** Robolectric's MediaPlayer plays any of the bundled sounds for 200 ms. */
    static void allowSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Runs the main looper until the condition holds, while other threads (Volley, services) work. */
    static void idleUntil(BooleanSupplier condition) {
        // Fifteen seconds of real time is the limit; idle() runs the tasks that are already due
        // and does not move the looper's clock.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling, so results that worker threads have posted to the main looper
            // are delivered first.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Each call pops the next started activity, so repeated calls see later starts; a
        // different target fails the assertion.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
