// Stand-in for AFreeChart's XYItemRenderer (the library isn't served): draws a plot's series,
// each in its own colour.
package org.afree.chart.renderer.xy;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.afree.chart.axis.ValueAxis;
import org.afree.data.xy.XYSeries;
import org.afree.graphics.geom.Shape;

public interface XYItemRenderer {

    void setSeriesShape(int series, Shape shape);

    int getSeriesColor(int series);

    /** Draws one series of a dataset inside the plot area, placed by the two axes. */
    void drawSeries(Canvas canvas, RectF plotArea, XYSeries data, int series, ValueAxis domainAxis, ValueAxis rangeAxis);
}
