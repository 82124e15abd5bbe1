// Stand-in for AFreeChart's HorizontalAlignment (the library isn't served): where a legend's rows
// sit across the chart.
package org.afree.ui;

public enum HorizontalAlignment {
    CENTER
}
