/*
 * Stand-in for android-validator's EmailValidator (the library is not served): the text must be an
 * e-mail address (android.util.Patterns.EMAIL_ADDRESS). Empty text passes (NotEmptyValidator checks
 * for it).
 */
package com.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;
import android.util.Patterns;

public class EmailValidator extends RegExpValidator {
    public EmailValidator(Context context) {
        super(context, "Invalid e-mail address", Patterns.EMAIL_ADDRESS);
    }
}
