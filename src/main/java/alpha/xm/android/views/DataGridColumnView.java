/*
 * Makes a grid cell a TextView set up from a DataGridColumn: its title, its single-line flag and
 * its width. setIsHeader later switches the cell between bold on grey and normal on a transparent
 * background.
 */
package alpha.xm.android.views;

import alpha.xm.android.fragments.DataGridColumn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TableRow;
import android.widget.TextView;

import org.androidannotations.annotations.EView;

/**
 * A data grid cell showing its column's title; as a header it is bold on a grey band.
 */
@EView
public class DataGridColumnView extends TextView {

    public DataGridColumnView(Context context, DataGridColumn column) {
        super(context);
        setText(column.getTitle());
        setSingleLine(column.isSingleLine());
        setPadding(8, 8, 8, 8);
        // The column width is in dp and is scaled by the screen density, so 100 at density 2.0
        // gives 200 px. A width of zero or less wraps the content instead.
        int width = column.getWidth() > 0
                ? (int) (column.getWidth() * context.getResources().getDisplayMetrics().density)
                : TableRow.LayoutParams.WRAP_CONTENT;
        setLayoutParams(new TableRow.LayoutParams(width, TableRow.LayoutParams.WRAP_CONTENT));
    }

    public void setIsHeader(boolean isHeader) {
        setTypeface(null, isHeader ? Typeface.BOLD : Typeface.NORMAL);
        setBackgroundColor(isHeader ? 0xFFDDDDDD : Color.TRANSPARENT);
    }
}
