// Stand-in for AFreeChart's Shape (the library isn't served): a shape a renderer fills at each
// data point, its coordinates relative to the point.
package org.afree.graphics.geom;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface Shape {

    /** Fills the shape moved by (dx, dy). */
    void fill(Canvas canvas, Paint paint, float dx, float dy);
}
