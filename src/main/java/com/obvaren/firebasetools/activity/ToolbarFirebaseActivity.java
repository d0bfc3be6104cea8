/*
 * Adds toolbar setup to FirebaseActivity without changing how data is loaded; onCreate and
 * onBackPressed only delegate to the parent.
 */
package com.obvaren.firebasetools.activity;

import android.os.Bundle;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.io.Serializable;

public abstract class ToolbarFirebaseActivity<T extends Serializable> extends FirebaseActivity<T> {
    protected Toolbar mToolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the toolbar as action bar; the home-as-up indicator is shown only when not on a tablet.
     */
    protected void initToolbar(@IdRes int toolbarId, @DrawableRes int homeIndicatorId, boolean isTablet) {
        // Must be called after the layout holding toolbarId is set, or findViewById returns null
        // and the calls below fail; getSupportActionBar is non-null here because
        // setSupportActionBar has just installed the toolbar.
        mToolbar = findViewById(toolbarId);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationContentDescription("drawertoggle");
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(homeIndicatorId);
        ab.setDisplayHomeAsUpEnabled(!isTablet);
        ab.setHomeButtonEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
