// Stand-in for AFreeChart's OvalShape (the library isn't served): the oval inside the given
// bounds, used as a point shape.
package org.afree.graphics.geom;

import android.graphics.Canvas;
import android.graphics.Paint;

public class OvalShape extends RectShape {

    public OvalShape(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    @Override
    public void fill(Canvas canvas, Paint paint, float dx, float dy) {
        if (getWidth() > 0 && getHeight() > 0)
            canvas.drawOval(getX() + dx, getY() + dy, getX() + dx + getWidth(), getY() + dy + getHeight(), paint);
    }
}
