/*
 * Lets the user edit and share a message about a Command received as a Serializable "cmd" extra.
 * onCreate fills a multi-line EditText with the share_message resource containing the command's
 * composed text. Both the send menu action and the keyboard's send action call shareText.
 * shareText wraps the edited text with the package name, opens the system share chooser and
 * finishes the activity. Without a command, the activity logs an exception to Crashlytics and
 * closes at once.
 */
package com.obvaren.gsa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.obvaren.locale.LocaleStore;
import com.obvaren.gsa.R;
import com.obvaren.gsa.command.Command;
import com.obvaren.gsa.helpers.AnalyticsLogger;
import com.obvaren.gsa.helpers.LocaleWrapper;
import com.obvaren.gsa.helpers.ThemeManager;

public class ShareCommandActivity extends AppCompatActivity
        implements TextView.OnEditorActionListener {

    private Toolbar toolbar;
    private EditText messageEdit;
    private Command command;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the inflated layout.
        setTheme(ThemeManager.INSTANCE.getThemeResId(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commandshare);
        AnalyticsLogger.logActivityCreate(getApplicationContext(), this, savedInstanceState != null);


        messageEdit = findViewById(R.id.share_message_edit);

        //Grab and show toolbar
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        getSupportActionBar().setTitle(getString(R.string.title_activity_commandshare));


        if (getIntent() != null) {
            Intent intent = getIntent();
            if (intent.hasExtra("cmd")) {
                command = (Command) intent.getSerializableExtra("cmd");
            }
        }

        // The return stops onCreate before getComposedText is called on a null command.
        if (command == null) {
            Crashlytics.logException(new IllegalArgumentException("No command passed in intent to " +
                    "ShareCommandActivity. Acvtity will be closed"));
            finish();
            return;
        }

        String message = getString(R.string.share_message, command.getComposedText());
        messageEdit.setText(message);

        messageEdit.setOnEditorActionListener(this);

        // The text wraps over five visible lines instead of scrolling sideways, so the whole
        // message can be read and edited.
        messageEdit.setFocusable(true);
        messageEdit.setHorizontallyScrolling(false);
        messageEdit.setLines(5);
    }

    /**
     * Called before leaving so the soft keyboard does not stay open after the chooser appears.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_send:
                shareText(messageEdit.getText().toString());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the share chooser with the given message and closes this activity.
     *
     * @param message message to share
     */
    private void shareText(String message) {
        hideKeyboard();
        // The edited text becomes the first format argument of share_text_to_send and the package
        // name the second, so the resource decides where both appear.
        message = getString(R.string.share_text_to_send, message, getPackageName());

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_chooser_title)));

        // The activity finishes right after starting the chooser, without waiting for the chosen
        // app.
        finish(); //successful. close me

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Unlike the settings screen, the language is applied by wrapping the base context itself.
        super.attachBaseContext(LocaleWrapper.wrap(newBase, LocaleStore.getAppLanguage(newBase)));
    }

    @Override
    public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
        // Only the send action triggers sharing; other editor actions return false so the EditText
        // handles them normally.
        if (i == EditorInfo.IME_ACTION_SEND) {
            shareText(messageEdit.getText().toString());
            return true; //consume event
        }

        return false; //allow other to consume event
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
}
