/*
 * Shows a category's items in a ListView through CommandAdapter and tracks at most one checked
 * row, which drives the contextual action bar on the host MainActivity. A long press checks, moves
 * or clears the check, while a tap either moves or clears an existing check or passes the click to
 * the adapter. The checked position is saved across recreation. While the fragment is resumed, a
 * Handler chain clicks a random fully visible non-link row every 2000 ms. A scroll listener
 * compares the previous visible range with the new one and hands rows that left the range to the
 * adapter's detachItem.
 */
package com.obvaren.gsa;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.gsa.activity.MainActivity;
import com.obvaren.gsa.command.Category;
import com.obvaren.gsa.command.Command;
import com.obvaren.gsa.command.LinkItem;
import com.obvaren.gsa.command.ListItem;
import com.obvaren.gsa.view.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.random.Random;

public class CategoryFragment extends androidx.fragment.app.Fragment
        implements AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener,
            CommandAdapter.CommandSelectedListener,
            CommandAdapter.ResultCountListener {

    /**
     * Gates the random-click chain: onResume sets it and onPause clears it, and the runnable reads
     * it at each run.
     */
    private boolean resumed = false;
    /**
     * Stops onResume from posting a second chain when the old one has not yet seen the pause and
     * stopped.
     */
    private boolean randomClickScheduled = false;

    private Runnable randomClicker = new Runnable() { public void run() {

        // Returning here skips the finally block, so the 2000 ms chain stops until the next resume.
        if (!resumed) {
            randomClickScheduled = false;
            return;
        }

        try {
            CommandAdapter adapter = CategoryFragment.this.adapter;
            int firstVisible = adapter.getFirstFullyVisiblePosition();
            int lastVisible  = adapter.getLastFullyVisiblePosition();
            // Kotlin's nextInt(from, until) excludes until, so the +1 makes lastVisible reachable:
            // first 2 and last 5 give a position from 2 to 5. If last is below first, the call
            // throws and the catch below logs it.
            int randPos = Random.Default.nextInt(firstVisible, lastVisible+1);

            Log.d("RandomClick", "There are " + (lastVisible-firstVisible) + " visible views!");

            // Any exception in this block is printed, and the finally clause still reposts the
            // runnable, so one failed click does not end the chain.
            CheckableLinearLayout subview = adapter.getChildLayout(randPos);
            ListItem item = adapter.getItem(randPos);
            // Link rows are never clicked by the chain; other rows get their own onClick with the
            // row layout.
            if (!(item instanceof LinkItem))
                item.onClick(subview);

        } catch (Exception e) { e.printStackTrace(); }
        finally { new Handler().postDelayed(randomClicker, 2000); } //2 sec delay

    } };

    /**
     * Does nothing before onCreateView has built the adapter.
     */
    public void filterCommands(String query) {
        if (adapter != null)
            adapter.getFilter().filter(query);
    }

    /**
     * Can be called before the view exists, because the items go into the fragment-owned list that
     * onCreateView later hands to the adapter.
     */
    public void setCommands(Category category) {
        this.items.clear();
        this.items.addAll(category.getItems());
        // The check is cleared before the new items are set, so an index from the old list is
        // never applied to the new one.
        checkedPosition = -1;
        if (adapter != null)
            adapter.setCheckedPosition(checkedPosition);
        if (adapter != null)
            adapter.setItems(items);
        if (commandList != null)
            commandList.setSelectionAfterHeaderView();
    }

    private RelativeLayout rootLayout;
    private TextView noResultsView;

    /**
     * -1 means no row is checked; every change is pushed to the adapter with setCheckedPosition.
     */
    private int checkedPosition = -1;

    public ListView commandList;
    public CommandAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                         ViewGroup container,
                         Bundle savedInstanceState) {

        Log.d("CategoryFragment", "onCreateView");

        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_categories, container, false);
        commandList = rootLayout.findViewById(R.id.commandList);
        noResultsView = rootLayout.findViewById(R.id.no_results_view);
        // The adapter receives the shared items list, so setCommands calls made earlier show up
        // here.
        adapter = new CommandAdapter(getContext(), R.layout.item_command, items, commandList);
        adapter.setResultCountListener(this);
        adapter.setCommandListener(this);
        commandList.setAdapter(adapter);
        commandList.setOnItemClickListener(this);
        commandList.setOnItemLongClickListener(this);
        commandList.setOnScrollListener(scrollListener);

        // Restores the checked row after recreation. The key matches the one written in onSaveInstanceState().
        if (savedInstanceState != null) {
            checkedPosition = savedInstanceState.getInt("checkedCommand");
            adapter.setCheckedPosition(checkedPosition);
        }

        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (!randomClickScheduled) {
            randomClickScheduled = true;
            new Handler().post(randomClicker);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only clears the flag; the pending runnable sees it on its next run, stops reposting and
        // resets randomClickScheduled.
        resumed = false;
    }

    @Override
    public void onResultCountChanged(int count) {
        // Shows the empty-state view only when the adapter reports zero results.
        if (count == 0)
            noResultsView.setVisibility(View.VISIBLE);
        else
            noResultsView.setVisibility(View.GONE);
    }

    @Override
    public void onCommandSelected(ListItem item) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("checkedCommand", getCheckedPosition());
    }

    public void clearSelection() {
        checkedPosition = -1;
        if (adapter != null)
            adapter.setCheckedPosition(-1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listeners that onCreateView registered on the adapter.
        if (adapter != null)
            adapter.clearListeners();
    }

    private MainActivity getMainActivity() {
        return (MainActivity)getActivity();
    }

    /**
     * Starts the contextual action bar only if it is not already active, so moving the check does
     * not restart it.
     */
    private void showMenu() {
        if (!getMainActivity().getCabHelper().isActive())
            getMainActivity().getCabHelper().start(getMainActivity());
    }

    private void hideMenu() {
        if (getMainActivity().getCabHelper().isActive())
            getMainActivity().getCabHelper().finish();
    }

    /**
     * @return Command if there is a selected ListItem and it is a Command, null otherwise
     */
    public Command getCheckedCommand() {
        if (adapter == null)
            return null;

        ListItem item = adapter.getItem(getCheckedPosition());
        if (item instanceof Command)
            return (Command)item;
        return null;
    }

    /**
     * @return -1 if nothing is checked
     */
    public int getCheckedPosition() {
        return checkedPosition;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

        // Only selectable rows take part. With nothing checked, row 4 becomes checked;
        // long-pressing 4 again clears it and closes the menu; long-pressing 7 moves the check to
        // 7.
        if (adapter.getItem(position).selectable()) {

            if (checkedPosition == -1) {
                checkedPosition = position;
                showMenu();

            } else if (checkedPosition == position) {
                checkedPosition = -1;
                hideMenu();

            } else {
                checkedPosition = position;
                showMenu();
            }
            adapter.setCheckedPosition(checkedPosition);
            return true;
        }
        // Returning false leaves the long press unconsumed for non-selectable rows.
        return false;
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        // The range from the previous onScroll call, compared with each new one.
        int firstVisible = 0;
        int lastVisible  = 0;

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem,
                             int visibleItemCount,
                             int totalItemCount) {

            // The first visible index rose: with first 3 before and 5 now, rows 3 and 4 go to
            // onItemShown.
            if (firstVisibleItem > firstVisible)
                for (int i = firstVisible; i < firstVisibleItem; i++) {
                    onItemShown(i);
                }

            if (firstVisibleItem < firstVisible)
                for (int i = firstVisibleItem; i < firstVisible; i++) {
                    onItemHidden(i);
                }

            // Inclusive last index; first 5 with 4 visible gives 8.
            int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
            if (lastVisibleItem < lastVisible)
                for (int i = lastVisibleItem+1; i <= lastVisible && i < totalItemCount; i++) {
                    onItemShown(i);
                }

            if (lastVisibleItem > lastVisible)
                for (int i = lastVisible+1; i <= lastVisibleItem; i++) {
                    onItemHidden(i);
                }

            // Stored so that the next call measures the change from this range.
            firstVisible = firstVisibleItem;
            lastVisible = lastVisibleItem;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}

    };

    /**
     * Every row passed in is forwarded to the adapter's detachItem once the adapter exists.
     */
    private void onItemShown(int position) {
        if (adapter != null)
            adapter.detachItem(position);
    }

    private void onItemHidden(int position) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // While a row is checked, taps only move or clear the check; the adapter gets the click
        // only when nothing is checked.
        if (checkedPosition != -1) {
            if (position == checkedPosition) {
                checkedPosition = -1;
                hideMenu();

            } else
                checkedPosition = position;

            adapter.setCheckedPosition(checkedPosition);
        } else
            adapter.onItemClick(parent, v, position, id);
    }

    /**
     * Owned by the fragment and shared with the adapter; setCommands replaces its contents in
     * place.
     */
    private List<ListItem> items = new ArrayList<>();
}
