package com.obvaren.gsa.helpers;

import android.app.Activity;
import android.view.View;

import com.obvaren.gsa.R;

import c.a.a.a.d;
import c.a.a.a.f;

/**
 * visible is set true when a(f) is called back and false when b(f) is.
 */
public class VoiceSearchTutorial implements d {

    protected Activity activity;
    protected boolean visible;

    protected f tutorial;
    private f.a_2 builder;

    public VoiceSearchTutorial(Activity activity) {
        this.visible = false;
        this.activity = activity;

        this.builder = new f.a_2(activity)
                .c(R.string.okgooglewarning_title)
                .b(R.string.okgooglewarning_content)
                .a(R.string.okgooglevoice_settings)
                .a(true)
                .b(true)
                .a(this);
    }

    public void show(View view) {
        // Each call builds a new f from the shared builder and replaces the previous tutorial
        // reference.
        tutorial = builder.a(view).a();
        tutorial.a(activity);
    }

    /**
     * visible starts false, so this also skips the null tutorial before the first show.
     */
    public void dismiss() {
        if (isVisible()) {
            tutorial.b();
        }
    }

    @Override
    public void a(f dialog) {
        visible = true;
    }

    /**
     * Besides clearing visible, this opens the assistant settings.
     */
    @Override
    public void b(f dialog) {
        visible = false;
        AssistantLauncher.openAssistantSettings(activity);
    }

    public boolean isVisible() {
        return visible;
    }

}
