package alpha.xm.android.validators;

import alpha.xm.android.R;

import android.content.Context;

import com.throrinstudio.android.common.libs.validator.AbstractValidator;

/**
 * A battery date code: four digits, month then year (MMYY), as the device takes it; for example
 * "0715" is July 2015.
 */
public class DateCodeValidator extends AbstractValidator {

    public DateCodeValidator(Context context) {
        super(context, context.getString(R.string.InvalidDateCode));
    }

    @Override
    public boolean isValid(String value) {
        return checkValid(value);
    }

    public static boolean checkValid(String value) {
        if (value == null || !value.matches("\\d{4}")) {
            return false;
        }
        int month = Integer.parseInt(value.substring(0, 2));
        return month >= 1 && month <= 12;
    }
}
