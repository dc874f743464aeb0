/*
 * Shows the static about layout and nothing else; all of its content comes from R.layout.about.
 */
package com.zaltedex.ssc_examination_app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zaltedex.ssc_examination_app.R;

/**
 * The about page.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}
