package alpha.xm.android.controls;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a field in the form of a mask: each 'A' of the mask takes one typed letter or digit, and
 * the mask's other characters (dashes) are put in as the typing reaches past them. Other typed
 * characters are dropped, and input beyond the mask's length is cut off.
 */
public class MaskedWatcher implements TextWatcher {

    private static final char INPUT = 'A';

    private final String mask;
    private boolean isUpdating;

    public MaskedWatcher(String mask) {
        this.mask = mask;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isUpdating) {
            return;
        }
        String masked = apply(s.toString());
        if (!masked.contentEquals(s)) {
            isUpdating = true;
            s.replace(0, s.length(), masked);
            isUpdating = false;
        }
    }

    private String apply(String text) {
        StringBuilder input = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetterOrDigit(text.charAt(i))) {
                input.append(text.charAt(i));
            }
        }

        StringBuilder result = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < input.length(); i++) {
            if (mask.charAt(i) == INPUT) {
                result.append(input.charAt(next++));
            } else {
                result.append(mask.charAt(i));
            }
        }
        return result.toString();
    }
}
