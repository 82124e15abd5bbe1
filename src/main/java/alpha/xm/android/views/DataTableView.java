/*
 * Renders an adapter's items as rows of a TableLayout, under a header row built from a list of
 * column titles. setDataAdapter registers an observer, so every data change reruns initData.
 * initData clears all rows after the header and rebuilds them from the adapter, tagging each row
 * with its item. When editable is set, edit and delete columns go into the header and image
 * buttons go into the rows, and clicks reach the listener as the row's parent and record. Both
 * builders read the flags and the bound table views at the moment they run.
 */
package alpha.xm.android.views;

import alpha.xm.android.R;
import alpha.xm.android.fragments.DataGridColumn;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_data_table)
public class DataTableView extends FrameLayout {
    @ViewById
    TableLayout data_table_root;

    @ViewById
    TableRow data_table_header;

    /**
     * initData asks the adapter for a fresh view per item and never passes a view for reuse.
     */
    Adapter adapter;
    /**
     * Holds the caller's own list when set from a List, or a new list when set from an array.
     */
    List<String> headers;

    /**
     * Adds a delete column and, unless isInlineEdit is set, an edit column; it is read only when
     * the headers or rows are built.
     */
    private boolean editable;
    private boolean isInlineEdit;

    /**
     * May be null, in which case edit and delete clicks do nothing.
     */
    IDataTableViewListener listener;
    /**
     * Kept so the observer can be unregistered from this adapter when another one replaces it.
     */
    DataSetObserver dataSetObserver;


    public DataTableView(Context context) {
        super(context);
    }

    public DataTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Detaching the observer first stops the old adapter's changes from rebuilding this table;
     * passing null detaches it and leaves the current rows in place.
     */
    public void setDataAdapter(Adapter adapter) {
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            // Each data change rebuilds every row, which also drops rows added by addRecord.
            this.adapter.registerDataSetObserver(dataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    initData();
                }
            });
            // Does nothing if the table views are not yet bound.
            initData();
        }
    }

    public void setHeaders(String[] headers) {
        this.headers = new ArrayList<String>();
        Collections.addAll(this.headers, headers);
        setHeaders(this.headers);
    }

    /**
     * Builds the header at once; nothing rebuilds it later, so later changes to the edit flags are
     * not reflected.
     */
    public void setHeaders(List<String> headers) {
        this.headers = headers;
        initHeaders();
    }

    /**
     * Each title gets a stretchable column and an id counted from one, so three titles give col1
     * to col3 in columns 0 to 2. When editable and not inline, shrinkable columns 3 and 4 get
     * empty edit and delete headers; when inline, only column 3 gets the delete header.
     */
    private void initHeaders() {
        if (headers != null && data_table_header != null) {
            data_table_header.removeAllViews();
            int colIndex = 0;
            for (String header : headers) {
                data_table_root.setColumnStretchable(colIndex, true);
                colIndex++;
                DataGridColumn column = new DataGridColumn("col" + colIndex, header);
                DataGridColumnView headerView = DataGridColumnView_.build(getContext(), column);
                headerView.setIsHeader(true);
                data_table_header.addView(headerView);
            }

            if (editable) {
                if (!isInlineEdit) {
                    data_table_root.setColumnShrinkable(colIndex, true);
                    colIndex++;
                    DataGridColumn column = new DataGridColumn("colEdit", "");
                    DataGridColumnView headerView = DataGridColumnView_.build(getContext(), column);
                    headerView.setIsHeader(true);
                    data_table_header.addView(headerView);
                }
                data_table_root.setColumnShrinkable(colIndex, true);
                colIndex++;
                DataGridColumn column = new DataGridColumn("colDelete", "");
                DataGridColumnView headerView = DataGridColumnView_.build(getContext(), column);
                headerView.setIsHeader(true);
                data_table_header.addView(headerView);
            }
        }
    }

    private void initData() {
        if (data_table_root != null && adapter != null && data_table_header != null) {
            data_table_root.indexOfChild(data_table_header);
            // Keep the header row, drop all data rows
            data_table_root.removeViews(1, data_table_root.getChildCount() - 1);
            for (int i = 0; i < adapter.getCount(); i++) {
                TableRow newRow = new TableRow(getContext());
                // The TableRow is passed only as the parent argument and is never added; the
                // returned view becomes the row and must be a ViewGroup, as the cast requires.
                View itemView = adapter.getView(i, null, newRow);
                if (itemView != null) {
                    ViewGroup tableRow = (ViewGroup) itemView;
                    data_table_root.addView(tableRow);
                    // The tag holds the adapter item, which the click handlers pass to the
                    // listener as the record for these buttons.
                    tableRow.setTag(adapter.getItem(i));
                    if (editable) {
                        if (!isInlineEdit) {
                            ImageButton editButton = new ImageButton(getContext());
                            editButton.setImageResource(android.R.drawable.ic_menu_edit);
                            editButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onEditClick(v);
                                }
                            });
                            tableRow.addView(editButton);
                        }
                        if (itemView instanceof IDataTableRowView) {
                            IDataTableRowView rowView = (IDataTableRowView) itemView;
                            if (rowView.canDelete()) {
                                // Only the last row can get a delete button, and only when its
                                // view allows deletion.
                                if (i + 1 == adapter.getCount()) {
                                    ImageButton deleteButton = new ImageButton(getContext());
                                    deleteButton.setImageResource(android.R.drawable.ic_menu_delete);
                                    deleteButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            onDeleteClick(v);
                                        }
                                    });
                                    tableRow.addView(deleteButton);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For row buttons from initData, v is the button, so the reported view is the row and the
     * record is the row's tag; a record view passed by addRecord reports the table and its own
     * getRecord.
     */
    void onDeleteClick(View v) {
        if (listener != null) {
            listener.onDeleteRow(v.getParent(), v != null && v instanceof IDataTableRowView ? ((IDataTableRowView) v).getRecord() : ((ViewGroup) v.getParent()).getTag());
        }
    }

    /**
     * Resolves the view and record the same way as onDeleteClick.
     */
    void onEditClick(View v) {
        if (listener != null)
            listener.onEditRow(v.getParent(), v != null && v instanceof IDataTableRowView ? ((IDataTableRowView) v).getRecord() : ((ViewGroup) v.getParent()).getTag());
    }

    /**
     * Appends a row directly, bypassing the adapter. The next initData removes it. Its buttons
     * pass a record view that is an IDataTableRowView, and otherwise the button, to the handlers.
     */
    public void addRecord(final View recordView) {
        if (recordView != null) {
            // Views added while not editable, or that are not ViewGroups, are appended with no
            // buttons.
            if (editable) {
                if (recordView instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup)recordView;
                    if (!isInlineEdit) {
                        ImageButton editButton = new ImageButton(getContext());
                        editButton.setImageResource(android.R.drawable.ic_menu_edit);
                        editButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onEditClick(recordView instanceof IDataTableRowView ? recordView : v);
                            }
                        });
                        vg.addView(editButton);
                    }
                    if (recordView instanceof IDataTableRowView) {
                        IDataTableRowView rowView = (IDataTableRowView) recordView;
                        if (rowView.canDelete()) {
                            ImageButton deleteButton = new ImageButton(getContext());
                            deleteButton.setImageResource(android.R.drawable.ic_menu_delete);
                            deleteButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onDeleteClick(recordView);
                                }
                            });
                            vg.addView(deleteButton);
                        }
                    }

                }
            }
            // The row goes after any rows the adapter built.
            data_table_root.addView(recordView);
        }
    }

    /**
     * Call this and setIsInlineEdit before setHeaders and setDataAdapter, since only those read
     * the flags.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setIsInlineEdit(boolean isInlineEdit) {
        this.isInlineEdit = isInlineEdit;
    }

    public void setDataTableListener(IDataTableViewListener listener) {
        this.listener = listener;
    }

    /**
     * Re-inits data in DataTableView by re-applying Adapter
     */
    public void refreshData() {
        initData();
    }


    /**
     * Each call gets the parent of the clicked or passed view, plus the resolved record.
     */
    public interface IDataTableViewListener {
        public void onEditRow(ViewParent view, Object row);

        public void onDeleteRow(ViewParent view, Object row);
    }

    /**
     * Row views implementing this supply their own record and decide whether a delete button is
     * shown.
     */
    public interface IDataTableRowView {
        Object getRecord();

        boolean canDelete();
    }
}
