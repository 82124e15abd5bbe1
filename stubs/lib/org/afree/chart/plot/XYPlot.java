// Stand-in for AFreeChart's XYPlot (the library isn't served): datasets, each drawn by its
// renderer against the axes it is mapped to, inside a frame with the axes' ticks and labels.
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.afree.chart.axis.ValueAxis;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.data.xy.XYSeries;
import org.afree.data.xy.XYSeriesCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class XYPlot {

    private static final float GAP = 4f;
    private static final float TICK_LENGTH = 4f;

    private final TreeMap<Integer, XYSeriesCollection> datasets = new TreeMap<Integer, XYSeriesCollection>();
    private final TreeMap<Integer, XYItemRenderer> renderers = new TreeMap<Integer, XYItemRenderer>();
    private final TreeMap<Integer, ValueAxis> domainAxes = new TreeMap<Integer, ValueAxis>();
    private final TreeMap<Integer, ValueAxis> rangeAxes = new TreeMap<Integer, ValueAxis>();
    private final TreeMap<Integer, Integer> datasetToDomainAxis = new TreeMap<Integer, Integer>();
    private final TreeMap<Integer, Integer> datasetToRangeAxis = new TreeMap<Integer, Integer>();

    public void setDataset(int index, XYSeriesCollection dataset) { datasets.put(index, dataset); }

    public XYSeriesCollection getDataset(int index) { return datasets.get(index); }

    public void setRenderer(int index, XYItemRenderer renderer) { renderers.put(index, renderer); }

    public XYItemRenderer getRenderer(int index) { return renderers.get(index); }

    public void setDomainAxis(int index, ValueAxis axis) { domainAxes.put(index, axis); }

    public void setRangeAxis(int index, ValueAxis axis) { rangeAxes.put(index, axis); }

    public ValueAxis getDomainAxis() { return domainAxes.get(0); }

    public ValueAxis getRangeAxis() { return rangeAxes.get(0); }

    public void mapDatasetToDomainAxis(int dataset, int axis) { datasetToDomainAxis.put(dataset, axis); }

    public void mapDatasetToRangeAxis(int dataset, int axis) { datasetToRangeAxis.put(dataset, axis); }

    private ValueAxis domainAxisOf(int dataset) {
        Integer axis = datasetToDomainAxis.get(dataset);
        return domainAxes.get(axis != null ? axis : 0);
    }

    private ValueAxis rangeAxisOf(int dataset) {
        Integer axis = datasetToRangeAxis.get(dataset);
        return rangeAxes.get(axis != null ? axis : 0);
    }

    /** Each series of each dataset with a renderer, with its key and colour, for a legend. */
    public List<Object[]> getLegendItems() {
        // Gives plain key and colour pairs in this stub, where the library returns a
        // LegendItemCollection; a dataset with no renderer at its own index adds nothing here.
        List<Object[]> items = new ArrayList<Object[]>();
        for (Integer index : datasets.keySet()) {
            XYItemRenderer renderer = renderers.get(index);
            for (int s = 0; renderer != null && s < datasets.get(index).getSeriesCount(); s++)
                items.add(new Object[]{datasets.get(index).getSeries(s).getKey(), renderer.getSeriesColor(s)});
        }
        return items;
    }

    /** Fits the axes whose bounds weren't set to the points of the datasets mapped to them. */
    private void fitAxes() {
        for (ValueAxis axis : domainAxes.values())
            fitAxis(axis, true);
        for (ValueAxis axis : rangeAxes.values())
            fitAxis(axis, false);
    }

    private void fitAxis(ValueAxis axis, boolean domain) {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (Integer index : datasets.keySet()) {
            if ((domain ? domainAxisOf(index) : rangeAxisOf(index)) != axis)
                continue;
            XYSeriesCollection dataset = datasets.get(index);
            for (int s = 0; s < dataset.getSeriesCount(); s++) {
                XYSeries series = dataset.getSeries(s);
                for (int i = 0; i < series.getItemCount(); i++) {
                    double value = domain ? series.getX(i) : series.getY(i);
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                }
            }
        }
        axis.fitToData(min, max);
    }

    public void draw(Canvas canvas, RectF area) {
        // Only the axes at index 0 get ticks, grid lines and labels in this stub; axes at other
        // indexes scale the datasets mapped to them but are not drawn, unlike the library, which
        // draws every axis.
        ValueAxis domainAxis = getDomainAxis();
        ValueAxis rangeAxis = getRangeAxis();
        if (domainAxis == null || rangeAxis == null)
            return;
        fitAxes();
        Paint domainTicks = domainAxis.getTickLabelFont().createPaint(Color.DKGRAY);
        Paint rangeTicks = rangeAxis.getTickLabelFont().createPaint(Color.DKGRAY);
        Paint domainLabel = domainAxis.getLabelFont().createPaint(Color.BLACK);
        Paint rangeLabel = rangeAxis.getLabelFont().createPaint(Color.BLACK);
        float widestRangeTick = 0;
        for (double tick : rangeAxis.getTicks())
            widestRangeTick = Math.max(widestRangeTick, rangeTicks.measureText(rangeAxis.formatTick(tick)));

        RectF plotArea = new RectF(
                area.left + height(rangeLabel) + GAP + widestRangeTick + GAP + TICK_LENGTH,
                area.top + height(rangeTicks) / 2,
                area.right - GAP - domainTicks.measureText(domainAxis.formatTick(domainAxis.getUpperBound())) / 2,
                area.bottom - height(domainLabel) - GAP - height(domainTicks) - GAP - TICK_LENGTH);
        if (plotArea.width() <= 0 || plotArea.height() <= 0)
            return;

        Paint grid = new Paint();
        grid.setColor(Color.LTGRAY);
        Paint frame = new Paint();
        frame.setColor(Color.BLACK);
        frame.setStyle(Paint.Style.STROKE);

        domainTicks.setTextAlign(Paint.Align.CENTER);
        for (double tick : domainAxis.getTicks()) {
            float x = domainAxis.valueToPixel(tick, plotArea.left, plotArea.right);
            canvas.drawLine(x, plotArea.top, x, plotArea.bottom, grid);
            canvas.drawLine(x, plotArea.bottom, x, plotArea.bottom + TICK_LENGTH, frame);
            canvas.drawText(domainAxis.formatTick(tick), x, plotArea.bottom + TICK_LENGTH + GAP - domainTicks.ascent(), domainTicks);
        }
        rangeTicks.setTextAlign(Paint.Align.RIGHT);
        for (double tick : rangeAxis.getTicks()) {
            float y = rangeAxis.valueToPixel(tick, plotArea.bottom, plotArea.top);
            canvas.drawLine(plotArea.left, y, plotArea.right, y, grid);
            canvas.drawLine(plotArea.left - TICK_LENGTH, y, plotArea.left, y, frame);
            canvas.drawText(rangeAxis.formatTick(tick), plotArea.left - TICK_LENGTH - GAP, y - (rangeTicks.ascent() + rangeTicks.descent()) / 2, rangeTicks);
        }

        if (domainAxis.getLabel() != null) {
            domainLabel.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(domainAxis.getLabel(), plotArea.centerX(), area.bottom - domainLabel.descent(), domainLabel);
        }
        if (rangeAxis.getLabel() != null) {
            rangeLabel.setTextAlign(Paint.Align.CENTER);
            canvas.save();
            canvas.rotate(-90, area.left, plotArea.centerY());
            canvas.drawText(rangeAxis.getLabel(), area.left, plotArea.centerY() - rangeLabel.ascent(), rangeLabel);
            canvas.restore();
        }

        canvas.save();
        canvas.clipRect(plotArea);
        for (Integer index : datasets.keySet()) {
            // A dataset with no renderer at its own index is not drawn in this stub, whereas the
            // library falls back to the renderer at index 0.
            XYItemRenderer renderer = renderers.get(index);
            XYSeriesCollection dataset = datasets.get(index);
            for (int s = 0; renderer != null && s < dataset.getSeriesCount(); s++)
                renderer.drawSeries(canvas, plotArea, dataset.getSeries(s), s, domainAxisOf(index), rangeAxisOf(index));
        }
        canvas.restore();
        canvas.drawRect(plotArea, frame);
    }

    private static float height(Paint paint) {
        return paint.descent() - paint.ascent();
    }
}
