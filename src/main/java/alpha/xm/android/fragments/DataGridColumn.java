package alpha.xm.android.fragments;

import java.io.Serializable;

/**
 * One column of a data grid: its id, its header text, whether its cells keep to one line, and its
 * width in dp (0: as wide as its content).
 */
public class DataGridColumn implements Serializable {
    private final String id;
    private final String title;
    private final boolean singleLine;
    private final int width;

    public DataGridColumn(String id, String title) {
        this(id, title, false, 0);
    }

    public DataGridColumn(String id, String title, boolean singleLine) {
        this(id, title, singleLine, 0);
    }

    public DataGridColumn(String id, String title, int width) {
        this(id, title, false, width);
    }

    private DataGridColumn(String id, String title, boolean singleLine, int width) {
        this.id = id;
        this.title = title;
        this.singleLine = singleLine;
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSingleLine() {
        return singleLine;
    }

    public int getWidth() {
        return width;
    }
}
