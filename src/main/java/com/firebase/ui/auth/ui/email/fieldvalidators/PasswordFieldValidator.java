/*
 * Rejects passwords shorter than minLength with a plural-aware message that names that length.
 * With no emptyMessage, empty input reaches isValid() and fails like any short input unless
 * minLength is 0 or less.
 */
package com.firebase.ui.auth.ui.email.fieldvalidators;

import com.google.android.material.textfield.TextInputLayout;

public class PasswordFieldValidator extends BaseValidator {
    private int minLength;

    public PasswordFieldValidator(TextInputLayout layout, int minLength) {
        super(layout);
        this.minLength = minLength;
        // minLength is passed twice: once to choose the plural form and once as the number in the
        // message.
        errorMessage = layout
                .getResources()
                .getQuantityString(com.firebase.ui.auth.R.plurals.error_weak_password, this.minLength, this.minLength);
    }

    /**
     * The bound is inclusive: with minLength 6, "abc" (3) fails and "abcdef" (6) passes.
     */
    @Override
    protected boolean isValid(CharSequence text) { return text.length() >= minLength; }
}
