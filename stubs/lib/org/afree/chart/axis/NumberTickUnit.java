// Stand-in for AFreeChart's NumberTickUnit (the library isn't served): the step between an axis's
// ticks.
package org.afree.chart.axis;

public class NumberTickUnit {

    private final double size;

    public NumberTickUnit(double size) {
        this.size = size;
    }

    public double getSize() { return size; }
}
