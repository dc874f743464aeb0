/*
 * Reads the message and link extras in onCreate, shows the message, and keeps the link for
 * openLink(), the button's click handler. A null or empty extra falls back to the update_default
 * string, or to a market: URI built from the package name.
 */
package com.zaltedex.ssc_examination_app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltedex.ssc_examination_app.R;

/**
 * Tells of a new version: shows the message it is given, or a default one, and its button opens
 * the link it is given, or else this app's store page.
 */
public class UpdateActivity extends Activity {

    /**
     * Set in onCreate, which therefore has to run before openLink().
     */
    String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update);

        String message = getIntent().getStringExtra("message");
        link = getIntent().getStringExtra("link");
        TextView messageView = findViewById(R.id.message);
        messageView.setText(message == null || message.isEmpty() ? getString(R.string.update_default) : message);
    }

    public void openLink(View v) {
        String url = link == null || link.isEmpty() ? "market://details?id=" + getPackageName() : link;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
