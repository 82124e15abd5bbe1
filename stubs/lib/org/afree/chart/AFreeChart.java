// Stand-in for AFreeChart's chart class (the library isn't served): a plot with a title,
// subtitles and a legend, drawn on an android.graphics.Canvas within the area it is given.
package org.afree.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.afree.chart.plot.XYPlot;
import org.afree.chart.title.LegendTitle;
import org.afree.chart.title.TextTitle;
import org.afree.graphics.geom.Font;
import org.afree.graphics.geom.RectShape;

import java.util.ArrayList;
import java.util.List;

public class AFreeChart {

    /** Bold (style 2), 18 px. */
    public static final Font DEFAULT_TITLE_FONT = new Font("SansSerif", 2, 18);

    private static final float PADDING = 6f;

    private final TextTitle title;
    private final List<TextTitle> subtitles = new ArrayList<TextTitle>();
    private final XYPlot plot;
    private final LegendTitle legend;

    public AFreeChart(String title, Font titleFont, XYPlot plot, boolean createLegend) {
        this.title = new TextTitle(title, titleFont);
        this.plot = plot;
        this.legend = createLegend ? new LegendTitle(plot) : null;
    }

    public TextTitle getTitle() { return title; }

    public void addSubtitle(TextTitle subtitle) { subtitles.add(subtitle); }

    public LegendTitle getLegend() { return legend; }

    public XYPlot getXYPlot() { return plot; }

    /**
     * Draws the chart on a white background filling the area, and nothing outside it: titles on
     * top, legend below, the plot between.
     */
    public void draw(Canvas canvas, RectShape area) {
        RectF bounds = new RectF(area.getX(), area.getY(), area.getX() + area.getWidth(), area.getY() + area.getHeight());
        canvas.save();
        canvas.clipRect(bounds);
        Paint background = new Paint();
        background.setColor(Color.WHITE);
        canvas.drawRect(bounds, background);
        RectF free = new RectF(bounds.left + PADDING, bounds.top + PADDING, bounds.right - PADDING, bounds.bottom - PADDING);
        free.top += title.draw(canvas, free);
        for (TextTitle subtitle : subtitles)
            free.top += subtitle.draw(canvas, free);
        if (legend != null) {
            float legendHeight = legend.getHeight(free.width());
            legend.draw(canvas, new RectF(free.left, free.bottom - legendHeight, free.right, free.bottom));
            free.bottom -= legendHeight + PADDING;
        }
        plot.draw(canvas, free);
        canvas.restore();
    }
}
