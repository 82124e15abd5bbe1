// Stand-in for AFreeChart's XYSeriesCollection (the library isn't served): the series one
// renderer of a plot draws.
package org.afree.data.xy;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesCollection {

    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public void addSeries(XYSeries s) {
        series.add(s);
    }

    public int getSeriesCount() { return series.size(); }

    public XYSeries getSeries(int index) { return series.get(index); }
}
