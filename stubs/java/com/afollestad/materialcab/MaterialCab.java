/*
 * Setters only store resource ids, and start reads them all, so they take effect only when set
 * before start. saveState serializes the whole bar. restoreState sets the activity, which is not
 * serialized, clears the old toolbar, and calls start again when the bar was active.
 */
package com.afollestad.materialcab;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.Serializable;

/**
 * Stand-in for the MaterialCab library (small working replacement; the served releases have
 * another API): a contextual bar, a Toolbar put in place of the view it attaches to, with a menu
 * and a close icon.
 */
public class MaterialCab implements Serializable {

    public interface Callback {
        boolean onCabCreated(MaterialCab cab, Menu menu);

        boolean onCabItemClicked(MenuItem item);

        boolean onCabFinished(MaterialCab cab);

        void onCabStarted(MaterialCab cab);
    }

    private static final String STATE_KEY = "[mcab_state]";

    private transient AppCompatActivity activity;
    private transient Toolbar toolbar;
    private transient Callback callback;
    private final int attachToId;
    private int menuRes;
    private int popupTheme;
    private int contentInsetRes;
    private int backgroundColorRes;
    private int closeDrawableRes;
    private boolean active;

    public MaterialCab(AppCompatActivity activity, int attachToId) {
        this.activity = activity;
        this.attachToId = attachToId;
    }

    public MaterialCab setMenu(int menuRes) {
        this.menuRes = menuRes;
        return this;
    }

    public MaterialCab setPopupMenuTheme(int themeRes) {
        this.popupTheme = themeRes;
        return this;
    }

    public MaterialCab setContentInsetStartRes(int dimenRes) {
        this.contentInsetRes = dimenRes;
        return this;
    }

    public MaterialCab setBackgroundColorRes(int colorRes) {
        this.backgroundColorRes = colorRes;
        return this;
    }

    public MaterialCab setCloseDrawableRes(int drawableRes) {
        this.closeDrawableRes = drawableRes;
        return this;
    }

    public boolean isActive() {
        return active;
    }

    public MaterialCab start(final Callback callback) {
        this.callback = callback;
        View attached = activity.findViewById(attachToId);
        // In this stub, a view that is not a Toolbar is taken out and a new Toolbar with the same
        // id and layout params goes in at its index, so that view leaves the layout. The library
        // instead inflates its bar from a ViewStub or adds it inside a ViewGroup.
        if (attached instanceof Toolbar) {
            toolbar = (Toolbar) attached;
        } else {
            toolbar = new Toolbar(activity);
            toolbar.setId(attachToId);
            ViewGroup parent = (ViewGroup) attached.getParent();
            int index = parent.indexOfChild(attached);
            parent.removeViewAt(index);
            parent.addView(toolbar, index, attached.getLayoutParams());
        }
        toolbar.getMenu().clear();
        toolbar.setPopupTheme(popupTheme);
        if (menuRes != 0) toolbar.inflateMenu(menuRes);
        if (contentInsetRes != 0)
            toolbar.setContentInsetsRelative(activity.getResources().getDimensionPixelSize(contentInsetRes), 0);
        if (backgroundColorRes != 0) toolbar.setBackgroundColor(ContextCompat.getColor(activity, backgroundColorRes));
        if (closeDrawableRes != 0) toolbar.setNavigationIcon(closeDrawableRes);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return callback != null && callback.onCabItemClicked(item);
            }
        });
        if (callback != null && !callback.onCabCreated(this, toolbar.getMenu())) return this;
        active = true;
        toolbar.setVisibility(View.VISIBLE);
        if (callback != null) callback.onCabStarted(this);
        return this;
    }

    public void finish() {
        if (toolbar != null) toolbar.setVisibility(View.GONE);
        active = false;
        if (callback != null) callback.onCabFinished(this);
    }

    public void saveState(Bundle dest) {
        dest.putSerializable(STATE_KEY, this);
    }

    /**
     * Gives the saved bar back, started again for the new activity if it was active.
     */
    public static MaterialCab restoreState(Bundle source, AppCompatActivity activity, Callback callback) {
        if (source == null || !source.containsKey(STATE_KEY)) return null;
        MaterialCab cab = (MaterialCab) source.getSerializable(STATE_KEY);
        cab.activity = activity;
        cab.toolbar = null;
        if (cab.active) cab.start(callback);
        return cab;
    }
}
