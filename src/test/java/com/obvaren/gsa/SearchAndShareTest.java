/*
 * Exercises search and sharing on MainActivity. Search is opened while Music is selected, yet it
 * filters the commands of the whole catalog and restores Music's rows when closed. Sharing goes
 * from a long-pressed row through the contextual action bar to ShareCommandActivity, whose edited
 * message is sent through a chooser with a store link appended.
 */
package com.obvaren.gsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.obvaren.gsa.activity.MainActivity;
import com.obvaren.gsa.activity.ShareCommandActivity;
import com.obvaren.gsa.command.Command;
import com.obvaren.gsa.command.CommandCatalog;
import com.obvaren.gsa.command.ItemFactory;
import com.obvaren.gsa.view.MaterialSearchView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SearchAndShareTest {

    private static EditText searchText(MainActivity activity) {
        // The query field is taken as the second child of the search view.
        return (EditText) ((MaterialSearchView2) activity.findViewById(R.id.search_view)).getChildAt(1);
    }

    private static void type(MainActivity activity, String text) {
        searchText(activity).setText(text);
        // Each typed query is followed by AppRunner.run(1000) before the adapter is read.
        AppRunner.run(1000);
    }

    @Test
    public void searchFiltersAllCommandsByTextAndCommentIgnoringCase() {
        MainActivity activity = AppRunner.launch().get();
        AppRunner.choose(activity, "Music");
        ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.search_action, 0);
        assertTrue(activity.searchView.isSearchOpen());
        CategoryFragment fragment = AppRunner.fragment(activity);
        View noResults = fragment.getView().findViewById(R.id.no_results_view);

        // Matching ignores case: SMART HOME finds 1 row and tURN finds 2, counted across all 8
        // commands rather than Music's 3.
        type(activity, "SMART HOME");
        assertEquals(1, fragment.adapter.getCount());
        type(activity, "tURN");
        assertEquals(2, fragment.adapter.getCount());
        type(activity, "no such command");
        assertEquals(0, fragment.adapter.getCount());
        assertEquals(View.VISIBLE, noResults.getVisibility());
        // A query of only spaces is treated like an empty one, showing all 8 rows and hiding the
        // no-results view.
        type(activity, "  ");
        assertEquals(8, fragment.adapter.getCount());
        assertEquals(View.GONE, noResults.getVisibility());
        ((CommandCatalog) activity.getData()).getDefaultCategory().getItems().add(ItemFactory.create(activity, "Call mom"));
        // The command added to the default category while search is open is found by the next
        // query, so results come from the catalog's current items.
        type(activity, "MOM"); // a row never shown yet
        assertEquals(1, fragment.adapter.getCount());

        // Back closes search, and the list falls back to Music's 3 rows.
        activity.onBackPressed();
        AppRunner.run(300);
        assertFalse(activity.searchView.isSearchOpen());
        assertEquals(3, fragment.adapter.getCount());
    }

    @Test
    public void longPressChecksAndShareSendsTheEditedCommand() {
        MainActivity activity = AppRunner.launch().get();
        CategoryFragment fragment = AppRunner.fragment(activity);
        ListView list = fragment.commandList;
        list.getChildAt(1).performLongClick();
        // A long press checks a row and starts the action bar. A plain click on another row moves
        // the check, and a click on the checked row clears it to -1 and ends the action bar.
        assertEquals(1, fragment.getCheckedPosition());
        assertTrue(activity.getCabHelper().isActive());
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(2, fragment.getCheckedPosition());
        Command checked = fragment.getCheckedCommand();

        activity.onCabItemClicked(new RoboMenuItem(R.id.action_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareCommandActivity.class.getName(), share.getComponent().getClassName());

        ShareCommandActivity shareActivity = Robolectric.buildActivity(ShareCommandActivity.class, share).setup().get();
        EditText message = shareActivity.findViewById(R.id.share_message_edit);
        assertEquals("Try saying \"" + checked.getComposedText() + "\" to your assistant!", message.getText().toString());
        message.setText("Edited");
        message.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Intent chooser = shadowOf(shareActivity).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The sent text is the edited message, a blank line and the store link.
        assertEquals("Edited\n\nFound with https://play.google.com/store/apps/details?id=com.obvaren.gsa",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(shareActivity.isFinishing());

        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(-1, fragment.getCheckedPosition());
        assertFalse(activity.getCabHelper().isActive());

        // Started without an intent from the main screen, the share screen finishes at once and
        // logs a Non-fatal line under the Crashlytics tag.
        ShareCommandActivity empty = Robolectric.buildActivity(ShareCommandActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        assertTrue(MainScreenTest.logged("Crashlytics", "Non-fatal"));
    }
}
