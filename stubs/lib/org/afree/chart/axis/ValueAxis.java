// Stand-in for AFreeChart's ValueAxis (the library isn't served): an axis's label, fonts and
// bounds, and the mapping of its values to pixels. The bounds follow the data until they are set.
package org.afree.chart.axis;

import org.afree.graphics.geom.Font;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class ValueAxis {

    private final String label;
    private Font labelFont = new Font("SansSerif", 0, 14);
    private Font tickLabelFont = new Font("SansSerif", 0, 12);
    private double lowerBound = 0;
    private double upperBound = 1;
    private boolean lowerSet;
    private boolean upperSet;

    protected ValueAxis(String label) {
        this.label = label;
    }

    public String getLabel() { return label; }

    public Font getLabelFont() { return labelFont; }

    public void setLabelFont(Font font) { labelFont = font; }

    public Font getTickLabelFont() { return tickLabelFont; }

    public void setTickLabelFont(Font font) { tickLabelFont = font; }

    public void setLowerBound(double lower) {
        lowerBound = lower;
        lowerSet = true;
    }

    public void setUpperBound(double upper) {
        upperBound = upper;
        upperSet = true;
    }

    public double getLowerBound() { return lowerBound; }

    /** An upper bound at or below the lower one is read as one unit above it. */
    public double getUpperBound() { return upperBound > lowerBound ? upperBound : lowerBound + 1; }

    /** Takes the data's extent for each bound that wasn't set. */
    public void fitToData(double min, double max) {
        if (min > max)
            return;
        if (!lowerSet)
            lowerBound = min;
        if (!upperSet)
            upperBound = max;
    }

    /** Maps a value onto the pixel span from start (the lower bound) to end (the upper one). */
    public float valueToPixel(double value, float start, float end) {
        double lower = getLowerBound();
        return (float) (start + (value - lower) / (getUpperBound() - lower) * (end - start));
    }

    /** The step between ticks. */
    protected abstract double getTickStep();

    /** The tick values inside the bounds, on multiples of the step. */
    public List<Double> getTicks() {
        List<Double> ticks = new ArrayList<Double>();
        double step = getTickStep();
        double lower = getLowerBound();
        double upper = getUpperBound();
        for (long i = (long) Math.ceil(lower / step - 1e-9); i * step <= upper + step * 1e-9; i++)
            ticks.add(i * step);
        return ticks;
    }

    public String formatTick(double value) {
        return new DecimalFormat("0.###").format(value);
    }
}
