// Stand-in for AFreeChart's XYLineAndShapeRenderer (the library isn't served): draws each series
// as a line through its points, and/or a shape at each point.
package org.afree.chart.renderer.xy;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.SparseArray;

import org.afree.chart.axis.ValueAxis;
import org.afree.data.xy.XYSeries;
import org.afree.graphics.geom.RectShape;
import org.afree.graphics.geom.Shape;

public class XYLineAndShapeRenderer implements XYItemRenderer {

    /** Series colours, told apart by hue and brightness, taken in turn. */
    private static final int[] COLORS = {
            0xFFD32F2F, 0xFF1976D2, 0xFF388E3C, 0xFFF57C00, 0xFF7B1FA2, 0xFF0097A7, 0xFFC2185B, 0xFF5D4037,
            0xFF455A64, 0xFFAFB42B, 0xFF512DA8, 0xFF00796B, 0xFFE64A19, 0xFF303F9F, 0xFF689F38, 0xFF212121};
    /**
     * Any series without its own shape gets this 4 by 4 square centred on the point, unlike the
     * library, which gives each series a different shape from the plot's drawing supplier by
     * default.
     */
    private static final Shape DEFAULT_SHAPE = new RectShape(-2f, -2f, 4f, 4f);

    private final boolean linesVisible;
    private final boolean shapesVisible;
    private final SparseArray<Shape> seriesShapes = new SparseArray<Shape>();

    public XYLineAndShapeRenderer(boolean lines, boolean shapes) {
        linesVisible = lines;
        shapesVisible = shapes;
    }

    @Override
    public void setSeriesShape(int series, Shape shape) {
        seriesShapes.put(series, shape);
    }

    @Override
    public int getSeriesColor(int series) {
        return COLORS[series % COLORS.length];
    }

    @Override
    public void drawSeries(Canvas canvas, RectF plotArea, XYSeries data, int series, ValueAxis domainAxis, ValueAxis rangeAxis) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getSeriesColor(series));
        Path line = new Path();
        for (int i = 0; i < data.getItemCount(); i++) {
            float x = domainAxis.valueToPixel(data.getX(i), plotArea.left, plotArea.right);
            float y = rangeAxis.valueToPixel(data.getY(i), plotArea.bottom, plotArea.top);
            if (i == 0)
                line.moveTo(x, y);
            else
                line.lineTo(x, y);
            if (shapesVisible)
                seriesShapes.get(series, DEFAULT_SHAPE).fill(canvas, paint, x, y);
        }
        // The line is stroked after every shape is filled, so it runs over them, unlike the
        // library, which draws lines in a first pass and shapes over them in a second.
        if (linesVisible) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f);
            canvas.drawPath(line, paint);
        }
    }
}
