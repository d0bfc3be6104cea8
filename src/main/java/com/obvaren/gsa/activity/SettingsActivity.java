/*
 * Settings screen: it applies the saved theme, logs lifecycle events to AnalyticsLogger, shows a
 * toolbar with an up button and puts a SettingsFragment in the content frame. Its language comes
 * from the applyOverrideConfiguration override, triggered from attachBaseContext, which replaces
 * the requested configuration with the one from a context wrapped in the app language.
 */
package com.obvaren.gsa.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obvaren.locale.LocaleStore;
import com.obvaren.gsa.R;
import com.obvaren.gsa.SettingsFragment;
import com.obvaren.gsa.helpers.AnalyticsLogger;
import com.obvaren.gsa.helpers.LocaleWrapper;
import com.obvaren.gsa.helpers.ThemeManager;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views inflated afterwards.
        setTheme(ThemeManager.INSTANCE.getThemeResId(this));
        super.onCreate(savedInstanceState);
        AnalyticsLogger.logActivityCreate(getApplicationContext(), this, savedInstanceState != null);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);

        supportActionBar.setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getString(R.string.settings));

        getSupportFragmentManager().beginTransaction()
           .add(R.id.content_frame, new SettingsFragment())
           .commit();
    }

    //Make all context called on this activity return our wrapped context with the right language
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Nothing else calls applyOverrideConfiguration, which gives this screen the app language.
        applyOverrideConfiguration(new Configuration());
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // A null configuration is passed straight to the superclass unchanged.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            Configuration newConf =
                    LocaleWrapper.wrap(getApplicationContext(), LocaleStore.getAppLanguage(getApplicationContext())).getResources()
                                 .getConfiguration();
            // setTo copies every field from the language-wrapped configuration, including uiMode,
            // so the caller's uiMode is saved first and restored afterwards.
            overrideConfiguration.setTo(newConf);
            // keep the original ui mode
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsLogger.logActivityPause(getApplicationContext(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsLogger.logActivityResume(getApplicationContext(), this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar up button closes this screen; any other item returns false and is left
            // unhandled.
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }


}
