package com.firebase.ui.auth.ui.email.a;

import com.google.android.material.textfield.TextInputLayout;

public class d_2 extends a_2 {
    public d_2(TextInputLayout layout) {
        super(layout);
        b = layout.getResources().getString(com.firebase.ui.auth.R.string.required_field);
    }

    /**
     * c stays null here, so empty input reaches this check and fails with b.
     */
    @Override
    protected boolean a(CharSequence text) { return text != null && text.length() > 0; }
}
