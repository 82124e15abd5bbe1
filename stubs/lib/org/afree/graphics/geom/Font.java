// Stand-in for AFreeChart's Font (the library isn't served): a typeface name, a style and a size
// that the chart stand-in applies to its Paint when it draws text.
package org.afree.graphics.geom;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {

    private final String name;
    private final int style;
    private final int size;

    /**
     * The style is read as the callers name it: 0 plain, bit 1 italic, bit 2 bold. The size is in
     * pixels of the canvas drawn on.
     */
    public Font(String name, int style, int size) {
        this.name = name;
        this.style = style;
        this.size = size;
    }

    void applyTo(Paint paint) {
        int typefaceStyle = ((style & 2) != 0 ? Typeface.BOLD : 0) | ((style & 1) != 0 ? Typeface.ITALIC : 0);
        paint.setTypeface(Typeface.create(name, typefaceStyle));
        paint.setTextSize(size);
    }

    /** Makes a paint for text in this font, in the given colour. */
    public Paint createPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        applyTo(paint);
        return paint;
    }
}
