/*
 * Turns each incoming push message into a stored alert and a system notification.
 * onMessageReceived sets the five fields to defaults and overwrites them from the data payload. It
 * then calls saveAlert for alert-like types, then showNotification, which routes the tap to an
 * activity by type and passes the fields along as extras. The fields are shared state: saveAlert
 * reads them, so it must run after they are set.
 */
package com.zaltedex.ssc_examination_app.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.zaltedex.ssc_examination_app.R;
import com.zaltedex.ssc_examination_app.activity.AppConfig;
import com.zaltedex.ssc_examination_app.activity.NotificationClickActivity;
import com.zaltedex.ssc_examination_app.activity.UpdateActivity;
import com.zaltedex.ssc_examination_app.alerts.AlertActivity;
import com.zaltedex.ssc_examination_app.dbhelper.DatabaseHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private SQLiteDatabase database;
    private static final String databaseName = AppConfig.getDatabaseName();

    private void showNotification(String title, String message, String type, String linkAttached, String dateAlert) {
        Intent i;
        // Random id from 1 to 9999, so notifications usually stack, and a repeated id replaces the
        // earlier one.
        final int NOTIFY_ID = new Random().nextInt(9999) + 1;

        // Routing compares case-sensitively, so a type of "ALERT" is saved by onMessageReceived
        // yet opens NotificationClickActivity.
        if (type.equals("up")) {
            i = new Intent(this, UpdateActivity.class);
        } else if (type.equals("alert") || type.equals("dailymsg") || type.equals("inspirational") || type.equals("other")) {
            i = new Intent(this, AlertActivity.class);
        } else {
            i = new Intent(this, NotificationClickActivity.class);
        }

        i.putExtra("title", title);
        i.putExtra("message", message);
        i.putExtra("dated", dateAlert);
        i.putExtra("link", linkAttached);
        i.putExtra("type", type);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification's own id as request code, so each notification keeps its own extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                NOTIFY_ID,
                i,
                PendingIntent.FLAG_ONE_SHOT
        );

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Sound defaults to on. When on, the raw quiteimpressed resource replaces the system
        // default tone; when off, the notification has no sound.
        Boolean isPlaySound= getApplicationContext().getSharedPreferences(getString(R.string.app_name)+"_prefs", MODE_PRIVATE).getBoolean("sound",true);
        if (isPlaySound) {
            alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/raw/quiteimpressed");
        }else{
            alarmSound = null;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_add)
                .setLights(3, 200, 200).setContentTitle(title).setTicker(message).setContentText(message).setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true).setTicker(getString(R.string.noti_msg)).setSound(alarmSound)
                .setContentIntent(resultPendingIntent);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .notify(NOTIFY_ID, builder.build());
    }

    String title, message, type, dated, link;

    /**
     * Each call opens a new database handle and inserts one row built from the current field
     * values.
     */
    public void saveAlert() {

        database = new DatabaseHelper(this, databaseName).open();

        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("message", message);
        values.put("link", link);
        values.put("type", type);
        values.put("dated", dated);
        database.insert("alerts", null, values);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        title = getString(R.string.app_name);
        message = getString(R.string.default_noti);
        type = "alert";
        dated = "";
        link = "";

        // Data payload keys replace all five defaults. A key absent from the payload becomes null,
        // except type, which keeps its default.
        if (remoteMessage.getData().size() > 0) {

            title = remoteMessage.getData().get("title");
            message = remoteMessage.getData().get("message");
            if (remoteMessage.getData().get("type") != null) {
                type = remoteMessage.getData().get("type");
            }
            dated=remoteMessage.getData().get("dated");
           link=remoteMessage.getData().get("link");
        }

        // Case-insensitive full-string match, so "Alert" is saved too, while any other type is
        // only shown.
        if (type.matches("(?i)alert|dailymsg|inspirational|other")) {
            saveAlert();
        }

        // Title and message may be null here when the payload lacks those keys.
        showNotification( title,  message,  type,  link,  dated);

    }
}
