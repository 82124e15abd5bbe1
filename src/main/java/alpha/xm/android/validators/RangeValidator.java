package alpha.xm.android.validators;

import android.content.Context;

import com.throrinstudio.android.common.libs.validator.AbstractValidator;

/**
 * A number between min and max, both included. Empty or non-numeric text fails.
 */
public class RangeValidator extends AbstractValidator {

    private final double min;
    private final double max;

    public RangeValidator(Context context, double min, double max, String errorMessage) {
        super(context, errorMessage);
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean isValid(String value) {
        return checkValid(value, min, max);
    }

    /**
     * The value's text read as a number; for example "12.5" lies in 0 to 18, "18.01" and "abc" don't.
     */
    public static boolean checkValid(Object value, double min, double max) {
        if (value == null) {
            return false;
        }
        try {
            double number = Double.parseDouble(value.toString().trim());
            return number >= min && number <= max;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}
