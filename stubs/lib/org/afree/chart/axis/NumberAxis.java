// Stand-in for AFreeChart's NumberAxis (the library isn't served): a value axis with numeric
// ticks, at the unit set or else at a round step giving a handful of ticks.
package org.afree.chart.axis;

public class NumberAxis extends ValueAxis {

    private static final int MOST_AUTO_TICKS = 8;

    private NumberTickUnit tickUnit;

    public NumberAxis(String label) {
        super(label);
    }

    public void setTickUnit(NumberTickUnit unit) {
        tickUnit = unit;
    }

    @Override
    protected double getTickStep() {
        if (tickUnit != null && tickUnit.getSize() > 0)
            return tickUnit.getSize();
        double span = getUpperBound() - getLowerBound();
        double magnitude = Math.pow(10, Math.floor(Math.log10(span / MOST_AUTO_TICKS)));
        for (double factor : new double[]{1, 2, 5, 10}) {
            if (span / (magnitude * factor) <= MOST_AUTO_TICKS)
                return magnitude * factor;
        }
        return magnitude * 10;
    }
}
