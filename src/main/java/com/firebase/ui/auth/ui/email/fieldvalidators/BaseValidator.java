/*
 * Checks one text field's input and writes the result into a TextInputLayout's error. validate()
 * runs the empty check first, then the subclass's isValid(), and shows emptyMessage, errorMessage
 * or an empty error.
 */
package com.firebase.ui.auth.ui.email.fieldvalidators;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Base validator that writes its result into the layout's error text. Subclasses set errorMessage,
 * the message for failed input, and optionally emptyMessage, the message for empty input.
 */
public class BaseValidator {
    protected TextInputLayout errorContainer;
    protected String emptyMessage;
    /**
     * Starts empty, so a subclass that never sets it fails with an empty error text.
     */
    protected String errorMessage = "";

    public BaseValidator(TextInputLayout layout) {
        this.errorContainer = layout;
    }

    /**
     * Accepts everything; each subclass overrides it with its own rule.
     */
    protected boolean isValid(CharSequence text) { return true; }

    public boolean validate(CharSequence text) {
        // When emptyMessage is set, null or empty input fails with it before isValid(text) runs.
        // Otherwise isValid(text) must accept null itself.
        if (emptyMessage != null && (text == null || text.length() == 0)) {
            errorContainer.setError(emptyMessage);
            return false;
        }
        if (isValid(text)) {
            // Passing validation replaces any earlier message with an empty error.
            errorContainer.setError("");
            return true;
        }
        errorContainer.setError(errorMessage);
        return false;
    }
}
