/*
 * A horizontal bar holding a back button and a single-line field, built in code and hidden until
 * its menu item is tapped. searchOpen tracks state: showSearch makes the bar visible, focuses the
 * field and notifies the view listener. closeSearch, which the back button also calls, clears the
 * text, hides the bar and notifies. Text changes reach the query listener only while the bar is
 * open, and the keyboard action sends the text as a submit.
 */
package com.obvaren.gsa.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * The search bar that opens over the toolbar. Its menu item opens it; its back icon closes it.
 */
public class MaterialSearchView2 extends LinearLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface OnSearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final ImageButton backButton;
    private final EditText searchText;
    private OnQueryTextListener queryTextListener;
    private OnSearchViewListener searchViewListener;
    private boolean searchOpen = false;

    public MaterialSearchView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        backButton = new ImageButton(context);
        backButton.setBackground(null);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setBackground(null);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because closeSearch clears searchOpen before setText(null), closing reports no
                // empty query.
                if (searchOpen && queryTextListener != null)
                    queryTextListener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Any editor action submits, not only search. The listener's return value decides whether
        // the event is consumed; without a listener it returns false and the default handling
        // runs.
        searchText.setOnEditorActionListener((v, actionId, event) ->
                queryTextListener != null && queryTextListener.onQueryTextSubmit(v.getText().toString()));
        addView(backButton);
        // Zero width with weight 1 gives the field the width left after the back button.
        addView(searchText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        setVisibility(GONE);
    }

    public void setMenuItem(MenuItem item) {
        item.setOnMenuItemClickListener(menuItem -> {
            showSearch();
            return true;
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    public void setOnSearchViewListener(OnSearchViewListener listener) {
        searchViewListener = listener;
    }

    public void setTextColor(int color) {
        searchText.setTextColor(color);
    }

    public void setBackIcon(Drawable drawable) {
        backButton.setImageDrawable(drawable);
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    private void showSearch() {
        // Repeated show or close calls are ignored, so each open brings exactly one shown and one
        // closed callback.
        if (searchOpen) return;
        searchOpen = true;
        setVisibility(VISIBLE);
        searchText.requestFocus();
        if (searchViewListener != null) searchViewListener.onSearchViewShown();
    }

    public void closeSearch() {
        if (!searchOpen) return;
        searchOpen = false;
        searchText.setText(null);
        setVisibility(GONE);
        if (searchViewListener != null) searchViewListener.onSearchViewClosed();
    }
}
