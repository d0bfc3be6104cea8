/*
 * Base class for entries in category lists; it keeps the raw source string and the row layout the
 * entry is currently bound to. Subclasses inflate their row, fill it in attachToLayout, decide
 * search visibility, selectability and inclusion in the default category, and report whether a
 * click was handled.
 */
package com.obvaren.gsa.command;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvaren.gsa.view.CheckableLinearLayout;

import java.io.Serializable;

public abstract class ListItem implements Serializable {
    /**
     * Transient, so a deserialized item starts detached until attachToLayout binds it again.
     */
    private transient CheckableLinearLayout layout;

    protected String rawString;

    public ListItem(Context context, String rawString) {
        this.rawString = rawString;
    }

    public CheckableLinearLayout getLayout() {
        return layout;
    }

    protected void setLayout(CheckableLinearLayout r) {
        layout = r;
    }

    public String getRawString() {
        return rawString;
    }

    /**
     * Drops only the reference; the row's views are left as they are.
     */
    public void detachFromLayout() {
        layout = null;
    }

    public abstract void attachToLayout(CheckableLinearLayout r);

    public abstract boolean showInSearch(String query);

    public abstract boolean isCategorySpecific();

    public abstract boolean selectable();

    public abstract View inflateLayout(LayoutInflater inf, ViewGroup parent);

    public abstract boolean onClick(View v);
}
