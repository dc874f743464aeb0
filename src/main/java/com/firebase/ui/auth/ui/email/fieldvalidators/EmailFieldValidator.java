/*
 * Validates an email field: empty or null input gets the missing-address message from the base
 * class, and anything else must match Android's EMAIL_ADDRESS pattern or gets the invalid-address
 * message.
 */
package com.firebase.ui.auth.ui.email.fieldvalidators;

import android.util.Patterns;

import com.google.android.material.textfield.TextInputLayout;

public class EmailFieldValidator extends BaseValidator {
    public EmailFieldValidator(TextInputLayout layout) {
        super(layout);
        // Both messages are read from string resources through the layout's own resources.
        errorMessage = layout.getResources().getString(com.firebase.ui.auth.R.string.invalid_email_address);
        emptyMessage = layout.getResources().getString(com.firebase.ui.auth.R.string.missing_email_address);
    }

    @Override
    protected boolean isValid(CharSequence text) {
        // The constructor sets emptyMessage, so empty or null text is rejected earlier and never
        // reaches this matcher.
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
