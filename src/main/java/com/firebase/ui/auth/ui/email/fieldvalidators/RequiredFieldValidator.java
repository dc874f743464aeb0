/*
 * Fails empty or null input with the required-field message and accepts any text of one character
 * or more.
 */
package com.firebase.ui.auth.ui.email.fieldvalidators;

import com.google.android.material.textfield.TextInputLayout;

public class RequiredFieldValidator extends BaseValidator {
    public RequiredFieldValidator(TextInputLayout layout) {
        super(layout);
        // This one message covers every failure, since only empty or null input can fail.
        errorMessage = layout.getResources().getString(com.firebase.ui.auth.R.string.required_field);
    }

    /**
     * emptyMessage stays null here, so empty input reaches this check and fails with errorMessage.
     */
    @Override
    protected boolean isValid(CharSequence text) { return text != null && text.length() > 0; }
}
