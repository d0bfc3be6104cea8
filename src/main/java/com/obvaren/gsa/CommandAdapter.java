/*
 * Shows ListItems in a ListView, keeping a private copy of the full list in items while the
 * ArrayAdapter's own list holds what is displayed. The Filter rebuilds that displayed list. When
 * MainActivity's search view is open, it filters the default category's items by the query;
 * otherwise it restores the private copy. setItems replaces the copy and reruns the filter with an
 * empty query. The adapter also tracks one checked position, reports result counts and clicks to
 * listeners, and accepts only the two comparators in SORT_TYPE for sorting.
 */
package com.obvaren.gsa;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;

import com.obvaren.gsa.activity.MainActivity;
import com.obvaren.gsa.command.Command;
import com.obvaren.gsa.command.CommandCatalog;
import com.obvaren.gsa.command.LinkItem;
import com.obvaren.gsa.command.ListItem;
import com.obvaren.gsa.item.HeaderItem;
import com.obvaren.gsa.view.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CommandAdapter extends ArrayAdapter<ListItem>
        implements AdapterView.OnItemClickListener, Filterable {
    /**
     * Ascending order by raw string; hitoLow below swaps the arguments to get descending order.
     */
    private static Comparator<? super ListItem> lowtoHi = new Comparator<ListItem>() {
        @Override
        public int compare(ListItem aa, ListItem bb) {
            return aa.getRawString().compareTo(bb.getRawString());
        }
    };
    private static Comparator<? super ListItem> hitoLow = new Comparator<ListItem>() {
        @Override
        public int compare(ListItem aa, ListItem bb) {
            return bb.getRawString().compareTo(aa.getRawString());//reverse the order
        }
    };
    /**
     * sort compares by reference against these entries, so callers must pass these exact
     * instances.
     */
    private static Comparator[] SORT_TYPE = new Comparator[]{lowtoHi, hitoLow};
    private ListView listView;
    private List<ListItem> items;
    private View footerView;
    private int sortType; //index in the SORT_TYPE array
    private ResultCountListener resultCountListener;
    private CommandSelectedListener commandListener;
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.d("CommandAdapter", "Filtering: " + (constraint != null ? constraint : "null"));

            FilterResults results = new FilterResults();
            // Without a live MainActivity, values stays null and publishResults invalidates the
            // list instead of replacing it.
            if (MainActivity.instance == null)
                return results;

            if (MainActivity.instance.searchView.isSearchOpen()) {
                String query = constraint.toString().trim();
                List<ListItem> items = ((CommandCatalog) MainActivity.instance.getData()).getDefaultCategory().getItems();
                List<ListItem> filteredItems = new ArrayList<ListItem>();

                // A query that trims to empty, for example "  ", shows every item of the default
                // category unfiltered.
                if (query.length() > 0) {


                    for (ListItem item : items) {
                        if (item.showInSearch(query)) {
                            filteredItems.add(item);
                        }
                    }

                    results.values = filteredItems;
                    results.count = filteredItems.size();
                } else {
                    results.values = items;
                    results.count = items.size();
                }
            } else {
                // With search closed, the result is the adapter's full private copy, not the
                // default category.
                results.values = CommandAdapter.this.items; //show all
                results.count = CommandAdapter.this.items.size();
            }
            return results;


        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                Log.d("CommandAdapter", "Filtered by constraint '" + constraint + "'. Showing " + results.count + " results!");
                // The results are copied before clear() below, so they survive even if
                // results.values shares storage with the displayed list.
                List<ListItem> res = new ArrayList<>((ArrayList<ListItem>) results.values);

                CommandAdapter.this.clear();
                CommandAdapter.this.addAll(res);

                if (resultCountListener != null)
                    resultCountListener.onResultCountChanged(res.size());

                CommandAdapter.this.notifyDataSetChanged();

            } else {
                // This branch is reached only when performFiltering left values null.
                CommandAdapter.this.notifyDataSetInvalidated();
            }
        }
    };
    /**
     * A value of -1 means no row is checked.
     */
    private int checkedPosition = -1;

    public CommandAdapter(Context context, int resource, List<ListItem> items, ListView listView) {
        super(context, resource, items);
        this.listView = listView;
        // The copy keeps the full set intact while the filter clears and refills the list handed
        // to super, which ArrayAdapter uses directly.
        this.items = new ArrayList<>(items);

        Log.d("CommandAdapter", "New instance!");
    }

    /**
     * Only items currently bound to a layout are detached.
     */
    void detachItem(int position) {

        ListItem item = getItem(position);
        if (item.getLayout() != null) {
            item.detachFromLayout();

        }

    }

    public void setItems(List<ListItem> items) {
        if (footerView != null) {
            listView.removeFooterView(footerView);
        }

        this.items = new ArrayList<>(items);

        notifyDataSetChanged();
        Log.d("CommandAdapter", "Updating: New size is " + items.size());
        // Filter results are published asynchronously, so the displayed list changes after this
        // method returns.
        getFilter().filter("");
    }

    public void setResultCountListener(ResultCountListener listener) {
        resultCountListener = listener;
    }

    public void setCommandListener(CommandSelectedListener listener) {
        commandListener = listener;
    }

    public void clearListeners() {
        commandListener = null;
        resultCountListener = null;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = getItem(position);
        // The codes 0 to 2 match getViewTypeCount. Any other item type returns
        // IGNORE_ITEM_VIEW_TYPE, so its view is never recycled into another row.
        if (item instanceof Command) {
            return 0;
        } else if (item instanceof LinkItem) {
            return 1;
        } else if (item instanceof HeaderItem) {
            return 2;
        } else {
            return IGNORE_ITEM_VIEW_TYPE; //-1
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3; //types of items are command, link and header
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = getItem(position);

        CheckableLinearLayout layout; //compound layout

        // Only a new view comes from the item itself. The cast assumes every item inflates a
        // CheckableLinearLayout.
        if (convertView == null) {
            //inflate a new view
            LayoutInflater inflater = LayoutInflater.from(getContext());
            layout = (CheckableLinearLayout) item.inflateLayout(inflater, parent);
        } else {
            //reuse the recycled layout
            layout = (CheckableLinearLayout) convertView;
            // Recycled rows keep their old checked state, so it is cleared here and set again
            // below only for checkedPosition.
            layout.setChecked(false);
        }

        //bind the item to the layout
        item.attachToLayout(layout);

        if (position == checkedPosition) {
            layout.setChecked(true);
        }


        return layout;

    }


    /**
     * Updates only rows currently on screen; off-screen rows get their state from getView when
     * they scroll in. Passing -1 clears the check.
     */
    public void setCheckedPosition(int position) {
        //unckeck current item, if it is checked
        if (checkedPosition != -1) {
            CheckableLinearLayout item = getChildLayout(checkedPosition);
            if (item != null) {
                item.setChecked(false);
            }
        }

        //now check the new item, if it is valid
        if (position != -1) {
            CheckableLinearLayout item = getChildLayout(position);
            if (item != null) {
                item.setChecked(true);
            }
        }
        checkedPosition = position;
    }

    public CheckableLinearLayout getChildLayout(int position) {
        // Converts an adapter position to a child index: with first visible position 10, position
        // 12 gives child 2. Positions outside the visible range give null from getChildAt.
        int indexInChild = position - listView.getFirstVisiblePosition();
        return (CheckableLinearLayout) listView.getChildAt(indexInChild);
    }

    public int getFirstFullyVisiblePosition() {
        int firstVisible = listView.getFirstVisiblePosition();
        View child = getChildLayout(firstVisible);

        // A negative top means the first row is partly scrolled off, so the next row is the first
        // one fully shown.
        return child.getTop() < 0 ? firstVisible + 1 : firstVisible;
    }

    public int getLastFullyVisiblePosition() {
        int lastVisible = listView.getLastVisiblePosition();
        View child = getChildLayout(lastVisible);

        // A bottom beyond the list height means the last row is cut off, so the row before it is
        // the last one fully shown.
        return child.getBottom() > listView.getHeight() ? lastVisible - 1 : lastVisible;
    }

    @Override
    public void sort(Comparator<? super ListItem> comparator) {
        // The list is sorted before the comparator is checked, so an unknown comparator still
        // reorders the items before the exception.
        super.sort(comparator);

        //find the sort type
        boolean found = false;
        for (int i = 0; i < SORT_TYPE.length; i++) {
            if (SORT_TYPE[i] == comparator) {
                sortType = i;
                found = true;
                break;
            }
        }

        if (!found) {
            throw new IllegalArgumentException("Only comparators defined in SORT_TYPE are supported!");
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListItem item = getItem(position);
        // commandListener is called without a null check, so a listener must be set, and not
        // removed by clearListeners, while the list can be clicked.
        item.onClick(view);

        commandListener.onCommandSelected(item);
    }

    public interface ResultCountListener {
        void onResultCountChanged(int count);
    }

    public interface CommandSelectedListener {
        void onCommandSelected(ListItem item);
    }
}
