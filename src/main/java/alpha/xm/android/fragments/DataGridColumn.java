package alpha.xm.android.fragments;

import java.io.Serializable;

/**
 * One column of a data grid: its id, its header text and how wide it is. A column either wraps its
 * content, takes a fixed width in dp, or (neither) shares the spare width.
 */
public class DataGridColumn implements Serializable {
    private final String id;
    private final String title;
    private final boolean wrapContent;
    private final int width;

    public DataGridColumn(String id, String title) {
        this(id, title, false, 0);
    }

    public DataGridColumn(String id, String title, boolean wrapContent) {
        this(id, title, wrapContent, 0);
    }

    public DataGridColumn(String id, String title, int width) {
        this(id, title, false, width);
    }

    private DataGridColumn(String id, String title, boolean wrapContent, int width) {
        this.id = id;
        this.title = title;
        this.wrapContent = wrapContent;
        this.width = width;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isWrapContent() {
        return wrapContent;
    }

    public int getWidth() {
        return width;
    }
}
