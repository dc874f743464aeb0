/*
 * Drives the push, alert, update and validator code directly. push() feeds a data message to the
 * messaging service and returns the notification it posts; tapTarget() reads the intent behind
 * that notification's tap; alertCount() counts the saved alerts. The tests check which messages
 * are saved and which screen each one opens, the alert list's order and links, the update screen's
 * fallbacks, and each validator's messages.
 */
package com.zaltedex.ssc_examination_app;

import static com.zaltedex.ssc_examination_app.AppTestSupport.context;
import static com.zaltedex.ssc_examination_app.AppTestSupport.database;
import static com.zaltedex.ssc_examination_app.AppTestSupport.nextStarted;
import static com.zaltedex.ssc_examination_app.LaunchAndHomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.firebase.ui.auth.ui.email.fieldvalidators.BaseValidator;
import com.firebase.ui.auth.ui.email.fieldvalidators.EmailFieldValidator;
import com.firebase.ui.auth.ui.email.fieldvalidators.PasswordFieldValidator;
import com.firebase.ui.auth.ui.email.fieldvalidators.RequiredFieldValidator;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.zaltedex.ssc_examination_app.activity.NotificationClickActivity;
import com.zaltedex.ssc_examination_app.activity.UpdateActivity;
import com.zaltedex.ssc_examination_app.alerts.AlertActivity;
import com.zaltedex.ssc_examination_app.alerts.AlertListActivity;
import com.zaltedex.ssc_examination_app.utils.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushAndAlertsTest {

    /** Delivers a data message as the push host would and returns the notification it posts. */
    private static Notification push(String type, String link) {
        // The keys are the fields the messaging service is given: title, message, type, dated and
        // link.
        Bundle data = new Bundle();
        data.putString("title", "SSC CGL");
        data.putString("message", "Admit cards are out");
        data.putString("type", type);
        data.putString("dated", "14-12-2026");
        data.putString("link", link);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared first so that get(0) below is this message's notification and not one left from
        // an earlier push.
        manager.cancelAll();
        // The service is created through Robolectric and called directly with a RemoteMessage
        // built from the bundle.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static Intent tapTarget(Notification notification) {
        // Robolectric keeps the intent a PendingIntent was made from, so the tap's target can be
        // read without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static long alertCount() {
        // Counts the rows of the alerts table through a new database handle.
        return DatabaseUtils.queryNumEntries(database(), "alerts");
    }

    @Test
    public void pushMessagesAreSavedAndOpenTheScreenOfTheirType() {
        Notification alert = push("alert", "https://example.com/admit");
        // An alert push is saved to the alerts table as well as shown.
        assertEquals(1, alertCount());
        assertEquals("SSC CGL", alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // With sound left on, the notification plays the bundled quiteimpressed raw resource.
        assertTrue(alert.sound.toString().endsWith("/raw/quiteimpressed"));
        Intent opened = tapTarget(alert);
        assertEquals(AlertActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.com/admit", opened.getStringExtra("link"));
        // A second alert opens with its own link; one without a type is an alert too.
        assertEquals("https://example.com/result", tapTarget(push("alert", "https://example.com/result")).getStringExtra("link"));
        assertEquals(AlertActivity.class.getName(), tapTarget(push(null, "")).getComponent().getClassName());
        // Three saves: both alerts and the message with no type.
        assertEquals(3, alertCount());

        Notification update = push("up", "");
        assertEquals(UpdateActivity.class.getName(), tapTarget(update).getComponent().getClassName());
        // The count stays at 3, so update messages are not saved.
        assertEquals(3, alertCount());

        // Turns sound off in the app_name + "_prefs" file before the next push.
        context().getSharedPreferences(context().getString(R.string.app_name) + "_prefs", 0).edit().putBoolean("sound", false).commit();
        Notification quiet = push("newqu", "");
        assertEquals(NotificationClickActivity.class.getName(), tapTarget(quiet).getComponent().getClassName());
        // With sound off, the notification has no sound at all.
        assertNull(quiet.sound);
    }

    private static void saveAlert(String title, String link) {
        // Writes an alert row directly, in the columns that AlertListActivity copies into its
        // intent.
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("message", title + " message");
        values.put("link", link);
        values.put("type", "alert");
        values.put("dated", "15-12-2026");
        database().insert("alerts", null, values);
    }

    @Test
    public void alertListShowsNewestFirstAndOpensOneWithItsLink() {
        saveAlert("Older", "");
        // Inserted second, so it gets the higher _id and the DESC order lists it first.
        saveAlert("Newer", "https://example.com/notice");
        AlertListActivity list = Robolectric.buildActivity(AlertListActivity.class).setup().get();
        ListView alerts = list.findViewById(R.id.listView1);
        assertEquals(2, alerts.getCount());
        assertEquals("Newer", text(alerts.getAdapter().getView(0, null, alerts), android.R.id.text1));

        // Position 0 is the newer alert, so its extras carry the notice link.
        alerts.performItemClick(null, 0, 0);
        Intent open = nextStarted(list, AlertActivity.class);
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, open).setup().get();
        assertEquals("Newer message", text(alert.getWindow().getDecorView(), R.id.message));
        assertEquals("15-12-2026", text(alert.getWindow().getDecorView(), R.id.dated));
        // Clicking the link view runs openLink(), which starts an ACTION_VIEW intent on the saved
        // link.
        alert.findViewById(R.id.link).performClick();
        Intent browser = shadowOf(alert).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/notice", browser.getDataString());

        // The older alert has an empty link, so its screen hides the link view.
        alerts.performItemClick(null, 1, 0);
        AlertActivity older = Robolectric.buildActivity(AlertActivity.class, nextStarted(list, AlertActivity.class)).setup().get();
        assertEquals(View.GONE, older.findViewById(R.id.link).getVisibility());
    }

    @Test
    public void updateScreenShowsItsMessageAndOpensItsLinkOrTheStorePage() {
        // With both extras given, the message is shown as given and the link is opened as given.
        Intent given = new Intent(context(), UpdateActivity.class).putExtra("message", "Version 2 is out").putExtra("link", "https://example.com/v2");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, given).setup().get();
        assertEquals("Version 2 is out", text(update.getWindow().getDecorView(), R.id.message));
        update.openLink(null);
        assertEquals("https://example.com/v2", shadowOf(update).getNextStartedActivity().getDataString());

        // Built with no extras, so both fallbacks apply: the update_default string and the market
        // URI built from the package name.
        UpdateActivity plain = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertEquals(plain.getString(R.string.update_default), text(plain.getWindow().getDecorView(), R.id.message));
        plain.openLink(null);
        assertEquals("market://details?id=" + plain.getPackageName(), shadowOf(plain).getNextStartedActivity().getDataString());
    }

    /** The layout's error after validating the input: "" when it shows none. */
    private static String check(BaseValidator validator, TextInputLayout layout, String input) {
        validator.validate(input);
        // Handles both a null error and an empty one, since passing validation sets the error to
        // an empty string.
        return layout.getError() == null ? "" : layout.getError().toString();
    }

    @Test
    public void validatorsWriteTheirMessageOrClearIt() {
        // TextInputLayout needs a Material Components theme, so the context is wrapped in one.
        TextInputLayout layout = new TextInputLayout(new android.view.ContextThemeWrapper(context(), R.style.Theme_MaterialComponents_Light));
        EmailFieldValidator email = new EmailFieldValidator(layout);
        // Empty input meets the email validator's emptyMessage before the pattern runs.
        assertEquals("Enter your email address", check(email, layout, ""));
        // Text with no domain after '@' fails EMAIL_ADDRESS.
        assertEquals("Enter a valid email address", check(email, layout, "someone@"));
        assertEquals("", check(email, layout, "someone@example.com"));

        PasswordFieldValidator password = new PasswordFieldValidator(layout, 6);
        // The password validator has no emptyMessage, so empty input fails the length check with
        // the same message as short input.
        assertEquals("The password must have at least 6 characters", check(password, layout, ""));
        assertEquals("The password must have at least 6 characters", check(password, layout, "abc"));
        assertEquals("", check(password, layout, "abcdef"));
        // minLength 1 selects the singular plural form, and empty text is still too short.
        assertEquals("The password must have at least 1 character", check(new PasswordFieldValidator(layout, 1), layout, ""));

        RequiredFieldValidator required = new RequiredFieldValidator(layout);
        // The required validator's single message covers empty input as well.
        assertEquals("This field is required", check(required, layout, ""));
        assertEquals("", check(required, layout, "x"));
    }
}
