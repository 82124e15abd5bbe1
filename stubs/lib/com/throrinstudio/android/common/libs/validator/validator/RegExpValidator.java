/*
 * Stand-in for android-validator's RegExpValidator (the library is not served): the whole text must
 * match the pattern given with setPattern (or by a subclass). Empty text passes (NotEmptyValidator
 * checks for it).
 */
package com.throrinstudio.android.common.libs.validator.validator;

import com.throrinstudio.android.common.libs.validator.AbstractValidator;

import android.content.Context;

import java.util.regex.Pattern;

public class RegExpValidator extends AbstractValidator {
    private Pattern mPattern;

    public RegExpValidator(Context context) {
        this(context, "Invalid value", null);
    }

    protected RegExpValidator(Context context, String errorMessage, Pattern pattern) {
        super(context, errorMessage);
        mPattern = pattern;
    }

    public void setPattern(String pattern) {
        mPattern = Pattern.compile(pattern);
    }

    @Override
    public boolean isValid(String value) {
        return value == null || value.isEmpty() || mPattern == null || mPattern.matcher(value).matches();
    }
}
