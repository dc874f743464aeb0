/*
 * Queries every row of the alerts table, highest _id first, and binds title and message to a
 * two-line row. A tap moves that same cursor to the tapped position and copies five columns into
 * extras for AlertActivity.
 */
package com.zaltedex.ssc_examination_app.alerts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.zaltedex.ssc_examination_app.R;
import com.zaltedex.ssc_examination_app.activity.AppConfig;
import com.zaltedex.ssc_examination_app.dbhelper.DatabaseHelper;

/**
 * The alerts saved from push messages, newest first. A tap opens one in AlertActivity.
 */
public class AlertListActivity extends Activity {

    private static final String databaseName = AppConfig.getDatabaseName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_list);

        final Cursor alerts = new DatabaseHelper(this, databaseName).open()
                .rawQuery("SELECT * FROM alerts ORDER BY _id DESC", null);
        ListView listView = findViewById(R.id.listView1);
        // SimpleCursorAdapter needs an _id column in the cursor, which SELECT * on the alerts
        // table supplies.
        listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, alerts,
                new String[]{"title", "message"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list shows the cursor's rows in order, so the list position is also the
                // cursor position; the cursor must be moved before any column is read.
                alerts.moveToPosition(position);
                Intent i = new Intent(AlertListActivity.this, AlertActivity.class);
                for (String column : new String[]{"title", "message", "dated", "link", "type"}) {
                    // Each column name doubles as the extra key; AlertActivity reads title,
                    // message, dated and link.
                    i.putExtra(column, alerts.getString(alerts.getColumnIndex(column)));
                }
                startActivity(i);
            }
        });
    }
}
