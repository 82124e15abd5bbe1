// Stand-in for AFreeChart's XYSeries (the library isn't served): a named list of (x, y) points in
// the order they were added.
package org.afree.data.xy;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    private final String key;
    private final List<double[]> items = new ArrayList<double[]>();

    public XYSeries(String key) {
        this.key = key;
    }

    public void add(double x, double y) {
        items.add(new double[]{x, y});
    }

    public String getKey() { return key; }

    public int getItemCount() { return items.size(); }

    public double getX(int item) { return items.get(item)[0]; }

    public double getY(int item) { return items.get(item)[1]; }
}
