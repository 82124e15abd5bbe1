/*
 * A plain list of Image objects that adds no behaviour of its own.
 */
package alpha.xm.android.report;

import java.util.ArrayList;

public class ImageList extends ArrayList<Image> {
}
