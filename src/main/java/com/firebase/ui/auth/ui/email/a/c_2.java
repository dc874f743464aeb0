package com.firebase.ui.auth.ui.email.a;

import com.google.android.material.textfield.TextInputLayout;

public class c_2 extends a_2 {
    private int d;

    public c_2(TextInputLayout layout, int minLength) {
        super(layout);
        this.d = minLength;
        // d is passed twice: once to choose the plural form and once as the number in the message.
        b = layout
                .getResources()
                .getQuantityString(com.firebase.ui.auth.R.plurals.error_weak_password, this.d, this.d);
    }

    @Override
    protected boolean a(CharSequence text) { return text.length() >= d; }
}
