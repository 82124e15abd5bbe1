/*
 * Stand-in for android-validator's Form (the library is not served): collects the Validate of each
 * field of a form. The list is not kept when a subclass is serialized; the fields' views register
 * again when they are built.
 */
package com.throrinstudio.android.common.libs.validator;

import java.util.ArrayList;
import java.util.List;

public class Form {
    protected final List<Validate> mValidates = new ArrayList<Validate>();

    public Form() {
    }

    public void addValidates(Validate validate) {
        mValidates.add(validate);
    }
}
