/*
 * Keeps a private full copy of the entries and, on each filter pass, rebuilds the shown list from
 * the entries whose lower-cased text contains the lower-cased input anywhere in it. Because the
 * input is tested as a single substring, a phrase with spaces in it still matches.
 */
package com.example.root.photolist2;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestion adapter whose filter keeps the entries that contain the typed text, spaces included,
 * anywhere in them, ignoring case.
 */
public class FilterWithSpaceAdapter<T> extends ArrayAdapter<T> {

    private final List<T> allItems;

    public FilterWithSpaceAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        // The adapter's own list is cleared and refilled by publishResults, so it must be a
        // separate copy from allItems and from the caller's list.
        super(context, resource, textViewResourceId, new ArrayList<T>(objects));
        allItems = new ArrayList<T>(objects);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<T> found = new ArrayList<T>();
                // A null constraint becomes "", which every string contains, so all items are
                // shown. For example, "ул л" matches "Ул Ленина".
                String typed = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                for (T item : allItems) {
                    if (item.toString().toLowerCase(Locale.ROOT).contains(typed)) found.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();
                addAll((List<T>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
