// Stand-in for AFreeChart's LegendTitle (the library isn't served): a key of the plot's series,
// each a colour swatch and its name, in rows at the bottom of a chart.
package org.afree.chart.title;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.afree.chart.plot.XYPlot;
import org.afree.graphics.geom.Font;
import org.afree.ui.HorizontalAlignment;

import java.util.ArrayList;
import java.util.List;

public class LegendTitle {

    private static final float SWATCH = 14f;
    private static final float GAP = 4f;
    private static final float ITEM_GAP = 12f;

    private final XYPlot plot;
    private Font itemFont = new Font("SansSerif", 0, 12);
    /**
     * This stays null until it is set, and the rows are then left-aligned; the library's titles
     * are centred by default.
     */
    private HorizontalAlignment alignment;
    private double top;
    private double left;
    private double bottom;
    private double right;

    public LegendTitle(XYPlot plot) {
        this.plot = plot;
    }

    public void setItemFont(Font font) { itemFont = font; }

    public void setHorizontalAlignment(HorizontalAlignment alignment) { this.alignment = alignment; }

    public void setMargin(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    /** The items split into rows that fit the width; each row lists item indices. */
    private List<List<Integer>> rows(Paint paint, List<Object[]> items, float width) {
        List<List<Integer>> rows = new ArrayList<List<Integer>>();
        List<Integer> row = new ArrayList<Integer>();
        float used = 0;
        for (int i = 0; i < items.size(); i++) {
            float w = itemWidth(paint, items.get(i));
            if (!row.isEmpty() && used + w > width) {
                rows.add(row);
                row = new ArrayList<Integer>();
                used = 0;
            }
            row.add(i);
            used += w;
        }
        if (!row.isEmpty())
            rows.add(row);
        return rows;
    }

    private static float itemWidth(Paint paint, Object[] item) {
        return SWATCH + GAP + paint.measureText(String.valueOf(item[0])) + ITEM_GAP;
    }

    private float rowHeight(Paint paint) {
        return Math.max(SWATCH, paint.descent() - paint.ascent()) + GAP;
    }

    /** The height the legend takes across the given width. */
    public float getHeight(float width) {
        Paint paint = itemFont.createPaint(Color.BLACK);
        List<Object[]> items = plot.getLegendItems();
        if (items.isEmpty())
            return 0;
        return (float) (top + bottom) + rows(paint, items, width - (float) (left + right)).size() * rowHeight(paint);
    }

    /** Draws the legend's rows from the top of the area down. */
    public void draw(Canvas canvas, RectF area) {
        Paint text = itemFont.createPaint(Color.BLACK);
        Paint swatch = new Paint();
        List<Object[]> items = plot.getLegendItems();
        float x0 = area.left + (float) left;
        float width = area.width() - (float) (left + right);
        float y = area.top + (float) top;
        for (List<Integer> row : rows(text, items, width)) {
            float rowWidth = 0;
            for (int i : row)
                rowWidth += itemWidth(text, items.get(i));
            float x = alignment == HorizontalAlignment.CENTER ? x0 + (width - rowWidth) / 2 : x0;
            float h = rowHeight(text);
            for (int i : row) {
                swatch.setColor((Integer) items.get(i)[1]);
                canvas.drawRect(x, y + (h - SWATCH) / 2, x + SWATCH, y + (h + SWATCH) / 2, swatch);
                canvas.drawText(String.valueOf(items.get(i)[0]), x + SWATCH + GAP,
                        y + h / 2 - (text.ascent() + text.descent()) / 2, text);
                x += itemWidth(text, items.get(i));
            }
            y += h;
        }
    }
}
