package com.firebase.ui.auth.ui.email.a;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Base validator that writes its result into the layout's error text. Subclasses set b, the
 * message for failed input, and optionally c, the message for empty input.
 */
public class a_2 {
    protected TextInputLayout a;
    protected String c;
    protected String b = "";

    public a_2(TextInputLayout layout) {
        this.a = layout;
    }

    protected boolean a(CharSequence text) { return true; }

    public boolean b(CharSequence text) {
        // When c is set, null or empty input fails with c before a(text) runs. Otherwise a(text)
        // must accept null itself.
        if (c != null && (text == null || text.length() == 0)) {
            a.setError(c);
            return false;
        }
        if (a(text)) {
            // Passing validation replaces any earlier message with an empty error.
            a.setError("");
            return true;
        }
        a.setError(b);
        return false;
    }
}
