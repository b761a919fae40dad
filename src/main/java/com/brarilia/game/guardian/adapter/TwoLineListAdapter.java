/*
 * Keeps the full list it was given and a separate shown list that notifyDataSetChanged rebuilds
 * from it. An item is shown when its two lines, joined with a newline and lower-cased, contain the
 * filter text. The Filter does no matching itself: performFiltering only lower-cases the query,
 * and publishResults stores it and rebuilds the shown list. add changes only the full list, so
 * callers can add many items and call notifyDataSetChanged once.
 */
package com.brarilia.game.guardian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over the list it is given, each row in two lines. It shows the
 * items that hold the last filter text; positions count the shown items.
 */
public abstract class TwoLineListAdapter<T> extends BaseAdapter implements Filterable {

    private final Context context;
    private final List<T> items;
    /**
     * get, getCount and getView all read this list, so positions refer to shown items and go stale
     * until the next rebuild.
     */
    private List<T> shown;
    /**
     * Always lower case; the empty string matches every item, since contains("") is true.
     */
    private String filterText = "";

    TwoLineListAdapter(Context context, List<T> items) {
        this.context = context;
        // Kept by reference, so the caller's list and this adapter share their items.
        this.items = items;
        // Starts unfiltered, matching the empty filter text.
        this.shown = new ArrayList<>(items);
    }

    abstract String firstLine(T item);

    abstract String secondLine(T item);

    public T get(int position) {
        return shown.get(position);
    }

    /**
     * Adds an item, shown from the next notifyDataSetChanged() on
     */
    public void add(T item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Example: filter "amm" with lines "Gamma" and "com.example.gamma" gives
        // "gamma\ncom.example.gamma", which contains it. The newline keeps a query from matching
        // across the end of one line and the start of the other.
        shown = new ArrayList<>();
        for (T item : items) {
            if ((firstLine(item) + "\n" + secondLine(item)).toLowerCase().contains(filterText)) {
                shown.add(item);
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public T getItem(int position) {
        return get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions in the shown list, so they change whenever the filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when given; both text views are set every time, so a reused row never
        // keeps old text.
        View row = convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(firstLine(get(position)));
        ((TextView) row.findViewById(android.R.id.text2)).setText(secondLine(get(position)));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null query becomes "", which shows everything. Only the lower-cased String is
                // passed on to publishResults.
                results.values = constraint == null ? "" : constraint.toString().toLowerCase();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the UI thread, so the filter text and the shown list
                // change there, not on the filter's worker thread.
                filterText = (String) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
