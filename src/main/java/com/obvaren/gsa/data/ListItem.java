/*
 * Base for entries in a category list. It keeps the raw source string and a transient reference to
 * the row view it is bound to, which is null after deserialization or detachFromLayout. Subclasses
 * inflate their row, fill it in attachToLayout, and react in onClick, returning whether the click
 * was consumed.
 */
package com.obvaren.gsa.data;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvaren.gsa.view.CheckableLinearLayout;

import java.io.Serializable;

public abstract class ListItem implements Serializable {

    private transient CheckableLinearLayout layout;
    protected String rawString;

    /**
     * The context is not kept here; subclasses use it in their own constructors.
     */
    public ListItem(Context context, String rawDbString) {
        this.rawString = rawDbString;
    }

    public abstract boolean selectable();

    public abstract void attachToLayout(@NonNull CheckableLinearLayout layout);

    @Nullable
    public CheckableLinearLayout getLayout() {
        return layout;
    }

    protected void setLayout(CheckableLinearLayout layout) {
        this.layout = layout;
    }

    public abstract boolean showInSearch(String query);

    public String getRawString() {
        return rawString;
    }

    public abstract View inflateLayout(@NonNull LayoutInflater inflater, ViewGroup parent);

    public void detachFromLayout() {
        layout = null;
    }

    public abstract boolean onClick(View view);

    public abstract boolean isCategorySpecific();
}
