package com.firebase.ui.auth.ui.email.a;

import android.util.Patterns;

import com.google.android.material.textfield.TextInputLayout;

public class b_2 extends a_2 {
    public b_2(TextInputLayout layout) {
        super(layout);
        b = layout.getResources().getString(com.firebase.ui.auth.R.string.invalid_email_address);
        c = layout.getResources().getString(com.firebase.ui.auth.R.string.missing_email_address);
    }

    @Override
    protected boolean a(CharSequence text) {
        // The constructor sets c, so empty or null text is rejected earlier and never reaches this
        // matcher.
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
