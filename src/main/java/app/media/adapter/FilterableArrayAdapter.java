/*
 * Keeps a list of items for an AdapterView and filters it by prefix matching against text that
 * each subclass supplies. The displayed list lives in items. The first filter pass copies it into
 * filteredItems, which from then on serves as the unfiltered master list. Every later pass filters
 * a copy of that master list and publishes the result back into items. A shared lock guards the
 * master list, because Filter runs performFiltering on a worker thread and publishResults on the
 * UI thread.
 */
package app.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public abstract class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable {

    private final Object lock = new Object();
    private ArrayList<T> items;
    private ArrayList<T> filteredItems;

    private ItemFilter filter;

    private boolean notifyOnChange = true;

    public FilterableArrayAdapter(Context context, int resId) {
        this(context, resId, new ArrayList<T>());
    }

    public FilterableArrayAdapter(Context context, int resId, ArrayList<T> objects) {
        items = new ArrayList<T>(objects);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressWarnings("unchecked")
    public void addAll(Collection<? extends T> collection) {
        synchronized (lock) {
            // Before any filtering, new items go straight into the displayed list. After it, they
            // go into the master list, and the displayed list picks them up at the next filter
            // pass.
            ArrayList<T> original = filteredItems != null ? filteredItems : items;
            original.addAll(collection);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    protected abstract String getFilterText(T item);

    public int getCount() {
        // Counts the displayed list, which after filtering holds only the matches.
        return items.size();
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    private class ItemFilter extends Filter {

        @SuppressWarnings("unchecked")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            int count;

            // The first pass snapshots the still-unfiltered list so that later, narrower passes
            // can start from every item again.
            if (filteredItems == null) {
                synchronized (lock) {
                    filteredItems = new ArrayList<T>(items);
                }
            }

            if (constraint != null && constraint.length() != 0) {
                String searchText = constraint.toString().toLowerCase();
                ArrayList<T> filtered;
                synchronized (lock) {
                    filtered = new ArrayList<T>(filteredItems);
                }

                count = filtered.size();
                // A LinkedHashSet keeps the master list's order and holds each equal item only
                // once.
                LinkedHashSet<T> matches = new LinkedHashSet<T>();
                for (int p = 0; p < count; p++) {
                    T item = filtered.get(p);
                    // Matching ignores case. For an item whose text is "Summer Hits", the query
                    // "hi" fails the whole-text prefix test but matches the word "hits", so the
                    // item is kept.
                    String filterText = getFilterText(item).toLowerCase();

                    if (filterText.startsWith(searchText)) {
                        matches.add(item);
                    } else {
                        String[] words = filterText.split(" ");
                        for (String word : words) {
                            if (word.startsWith(searchText)) {
                                matches.add(item);
                                break;
                            }
                        }
                    }
                }

                result.values = new ArrayList<T>(matches);
                result.count = matches.size();

            } else {
                ArrayList<T> filtered;
                synchronized (lock) {
                    filtered = new ArrayList<T>(filteredItems);
                }
                result.values = filtered;
                result.count = filtered.size();
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            items = (ArrayList) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                // With no matches, the attached view is told the data is invalid rather than
                // merely changed.
                notifyDataSetInvalidated();
            }
        }
    }
}
