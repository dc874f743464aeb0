/*
 * Runs the app's launch inside Robolectric and prints the home screen it produces. It starts the
 * question server, builds SplashActivity, runs the sync service the splash asks for and waits for
 * it to store questions. It then advances the main looper past the splash timer, builds
 * MainActivity from the intent the splash started, and prints one line per grid cell plus the
 * header quote. The finally block stops the server whatever happens.
 */
package com.zaltedex.ssc_examination_app;

import static com.zaltedex.ssc_examination_app.AppTestSupport.context;
import static com.zaltedex.ssc_examination_app.AppTestSupport.startQuestionServer;
import static com.zaltedex.ssc_examination_app.LaunchAndHomeTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zaltedex.ssc_examination_app.activity.MainActivity;
import com.zaltedex.ssc_examination_app.activity.ProgressStore;
import com.zaltedex.ssc_examination_app.activity.SplashActivity;
import com.zaltedex.ssc_examination_app.service.MyService;

import dalvik.system.CloseGuard;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start in its host, Robolectric, as the launcher starts it: SplashActivity, the sync
 * service it asks for, its one-second timer, then the home screen, whose rows are printed. The
 * stand-in question server runs meanwhile. Run by the README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The app leaves its helpers' databases to the collector; their leak warnings are not the screen.
        CloseGuard.setEnabled(false);
        HttpServer server = startQuestionServer();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Null when the splash asks for no sync; the wait is then skipped and the stored count
            // stays as it is.
            Intent sync = shadowOf(splash).getNextStartedService();
            if (sync != null) {
                // The count before the sync; any change from it shows that the sync has stored
                // something.
                int bundled = ProgressStore.getStoredCount(context());
                Robolectric.buildService(MyService.class, sync).create().startCommand(0, 1);
                long end = System.currentTimeMillis() + 900;
                // Each pass advances the looper clock 20 ms and sleeps 20 ms of real time so
                // Volley's threads can answer. At most about 45 passes fit in the 900 ms, which
                // keeps the looper clock short of the one-second timer until the idleFor below.
                while (ProgressStore.getStoredCount(context()) == bundled && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    Thread.sleep(20);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent home = shadowOf(splash).getNextStartedActivity();
            View screen = Robolectric.buildActivity(MainActivity.class, home).setup().get().getWindow().getDecorView();

            GridViewWithHeaderAndFooter grid = screen.findViewById(R.id.listView1);
            // getOriginalAdapter() holds only the subject cells, while getAdapter() wraps them
            // with the header, so the header is read from position 0 of the wrapped adapter.
            ListAdapter cells = grid.getOriginalAdapter();
            System.out.println(context().getString(R.string.app_name) + ": home screen");
            for (int i = 0; i < cells.getCount(); i++) {
                View cell = cells.getView(i, null, grid);
                TextView badge = cell.findViewById(R.id.newqc);
                System.out.println("  " + text(cell, R.id.textCatnamenew) + ": " + text(cell, R.id.textQc).replace('\n', ' ')
                        + (badge.getVisibility() == View.VISIBLE ? " [" + badge.getText() + " new]" : ""));
            }
            View header = grid.getAdapter().getView(0, null, grid);
            System.out.println("  \"" + text(header, R.id.quote_text) + "\" - " + text(header, R.id.quote_text_author));
        } finally {
            server.stop(0);
        }
    }
}
