/*
 * Stand-in for android-validator's AbstractValidator (the library is not served): one check of a
 * field's text, with the message shown as the field's error when the check fails. The app's own
 * validators extend it and implement isValid(String).
 */
package com.throrinstudio.android.common.libs.validator;

import android.content.Context;

public abstract class AbstractValidator {
    protected Context mContext;
    protected String mErrorMessage;

    public AbstractValidator(Context context) {
        this(context, (String) null);
    }

    public AbstractValidator(Context context, String errorMessage) {
        mContext = context;
        mErrorMessage = errorMessage;
    }

    /** True when the text passes this check. */
    public abstract boolean isValid(String value);

    public String getMessage() {
        return mErrorMessage;
    }
}
