/*
 * Fills the title, message and date views straight from the intent's string extras. It keeps the
 * link extra for openLink(), the click handler of the link view.
 */
package com.zaltedex.ssc_examination_app.alerts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltedex.ssc_examination_app.R;

/**
 * Shows one alert, from a push message or the alert list. Its link, where there is one, opens in
 * the browser.
 */
public class AlertActivity extends Activity {

    String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.message)).setText(intent.getStringExtra("message"));
        ((TextView) findViewById(R.id.dated)).setText(intent.getStringExtra("dated"));
        link = intent.getStringExtra("link");
        // A null or empty link hides the link view, so its click handler cannot be reached from
        // the screen when there is nothing to open.
        findViewById(R.id.link).setVisibility(link == null || link.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void openLink(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
