/*
 * Adds toolbar setup to RemoteDataActivity. setupToolbar finds the toolbar by id, installs it as
 * the support action bar, sets the home indicator icon, and shows the up arrow unless noHomeUp is
 * set. The toolbar must already be in the content view for the lookup to succeed.
 */
package com.obvaren.remotedata;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.io.Serializable;

public abstract class ToolbarActivity<T extends Serializable> extends RemoteDataActivity<T> {

    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void setupToolbar(int toolbarId, int homeIndicatorId, boolean noHomeUp) {
        toolbar = findViewById(toolbarId);
        setSupportActionBar(toolbar);
        toolbar.setNavigationContentDescription("drawertoggle");

        ActionBar ab = getSupportActionBar();

        ab.setHomeAsUpIndicator(homeIndicatorId);
        ab.setDisplayHomeAsUpEnabled(!noHomeUp);
        // The home button stays enabled even when the up arrow is hidden.
        ab.setHomeButtonEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
