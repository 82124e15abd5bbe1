// Stand-in for AFreeChart's RectShape (the library isn't served): a rectangle, used as a point
// shape and as the area a chart is drawn in.
package org.afree.graphics.geom;

import android.graphics.Canvas;
import android.graphics.Paint;

public class RectShape implements Shape {

    private final float x;
    private final float y;
    private final float width;
    private final float height;

    public RectShape(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    @Override
    public void fill(Canvas canvas, Paint paint, float dx, float dy) {
        if (width > 0 && height > 0)
            canvas.drawRect(x + dx, y + dy, x + dx + width, y + dy + height, paint);
    }
}
