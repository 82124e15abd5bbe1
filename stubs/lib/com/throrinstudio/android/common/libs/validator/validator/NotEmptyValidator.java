/*
 * Stand-in for android-validator's NotEmptyValidator (the library is not served): fails on text that
 * is empty or only blanks.
 */
package com.throrinstudio.android.common.libs.validator.validator;

import com.throrinstudio.android.common.libs.validator.AbstractValidator;

import android.content.Context;

public class NotEmptyValidator extends AbstractValidator {
    public NotEmptyValidator(Context context) {
        super(context, "This field is required");
    }

    @Override
    public boolean isValid(String value) {
        return value != null && value.trim().length() > 0;
    }
}
