/*
 * Stand-in for android-validator's PhoneValidator (the library is not served): the text must be a
 * phone number (android.util.Patterns.PHONE). Empty text passes (NotEmptyValidator checks for it).
 */
package com.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;
import android.util.Patterns;

public class PhoneValidator extends RegExpValidator {
    public PhoneValidator(Context context) {
        super(context, "Invalid phone number", Patterns.PHONE);
    }
}
