/*
 * Maps answer keys to Answer objects with plain HashMap behaviour.
 */
package alpha.xm.android.report;

import java.util.HashMap;

public class AnswersCollection extends HashMap<String, Answer> {

    public AnswersCollection() {
        super();
    }

}
