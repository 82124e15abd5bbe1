package alpha.xm.android;

import java.io.Serializable;

/**
 * Base of the report's template parts (sections, pages, groups, questions, answers). They are read
 * from JSON and handed between screens in bundles, so they are Serializable.
 */
public abstract class XTBaseModel implements Serializable {
}
