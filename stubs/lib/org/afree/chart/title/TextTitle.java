// Stand-in for AFreeChart's TextTitle (the library isn't served): a line of text centred across
// the top of a chart.
package org.afree.chart.title;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.afree.graphics.geom.Font;

public class TextTitle {

    private final String text;
    private Font font;

    public TextTitle(String text, Font font) {
        this.text = text;
        this.font = font;
    }

    public String getText() { return text; }

    public void setFont(Font font) { this.font = font; }

    /** Draws the text at the top of the area and returns the height it took. */
    public float draw(Canvas canvas, RectF area) {
        if (text == null || text.length() == 0)
            return 0;
        Paint paint = font.createPaint(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, area.centerX(), area.top - paint.ascent(), paint);
        return paint.descent() - paint.ascent() + 4f;
    }
}
