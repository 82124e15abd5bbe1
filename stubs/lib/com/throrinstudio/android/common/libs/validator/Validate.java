/*
 * Stand-in for android-validator's Validate (the library is not served): the checks of one text
 * field. isValid() runs them in the order they were added; the first that fails sets its message as
 * the field's error, and when all pass the error is cleared.
 */
package com.throrinstudio.android.common.libs.validator;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Validate {
    private final TextView mSourceView;
    private final List<AbstractValidator> mValidators = new ArrayList<AbstractValidator>();

    public Validate(TextView sourceView) {
        mSourceView = sourceView;
    }

    public void addValidator(AbstractValidator validator) {
        mValidators.add(validator);
    }

    public boolean isValid() {
        String value = mSourceView.getText() == null ? "" : mSourceView.getText().toString();
        for (AbstractValidator validator : mValidators) {
            if (!validator.isValid(value)) {
                mSourceView.setError(validator.getMessage());
                return false;
            }
        }
        mSourceView.setError(null);
        return true;
    }
}
