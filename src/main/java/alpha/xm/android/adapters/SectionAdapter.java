/*
 * Merges several child adapters into one list, with a header row in front of each section whose
 * text comes from the headers ArrayAdapter. Every section takes 1 + its child count positions.
 * getItem, getItemViewType and getView walk the sections in insertion order, subtracting each size
 * until the position falls inside one. Header rows report view type 0 and are disabled; child
 * types are shifted past the header type and past earlier sections' types.
 */
package alpha.xm.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionAdapter extends BaseAdapter {
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    public final ArrayAdapter<String> headers;
    public final static int TYPE_SECTION_HEADER = 0;
    int headerResId;
    private Map<?, Adapter> sourceMap;

    /**
     * Sections given here are added in the map's iteration order; a null map leaves the adapter
     * empty until addSection is called.
     */
    public SectionAdapter(Context context, Map<?, Adapter> sections, int headerResId) {
        this.headerResId = headerResId;
        headers = new ArrayAdapter<String>(context, headerResId);
        sourceMap = sections;
        if (sourceMap != null) {
            for (Map.Entry<?,Adapter> entry : sourceMap.entrySet()) {
                addSection(entry.getKey().toString(), entry.getValue());
            }
        }
    }

    /**
     * Section names should be distinct: a repeated name replaces the adapter in sections but adds
     * a second header string, so header indexes in getView would no longer match.
     */
    public void addSection(String section, Adapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
    }

    public Object getItem(int position) {
        for (Object section : this.sections.keySet()) {
            Adapter adapter = this.sections.get(section);
            int size = adapter.getCount() + 1;

            // Example with sections A (2 items) and B (3 items): positions 0 and 3 are headers.
            // Position 4 is past A's size of 3, becomes 1, and maps to B's item 0; positions past
            // the end return null.
            if (position == 0)
                return section;
            if (position < size)
                return adapter.getItem(position - 1);

            position -= size;
        }
        return null;
    }

    public int getCount() {
        int total = 0;
        for (Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (Adapter adapter : this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Types start at 1 because 0 is the header type. If A uses 1 type and B uses 2, A's rows
        // get type 1 and B's get 2 or 3, matching a getViewTypeCount of 1 + 1 + 2 = 4.
        int type = 1;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0)
                return TYPE_SECTION_HEADER;
            if (position < size)
                return type + adapter.getItemViewType(position - 1);

            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // sectionIndex is the header index, matching the order addSection added the headers.
        int sectionIndex = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0)
                return headers.getView(sectionIndex, convertView, parent);
            if (position < size)
                return adapter.getView(position - 1, convertView, parent);

            position -= size;
            sectionIndex++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
