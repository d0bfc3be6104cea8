/*
 * Shows a showcase overlay with the voice search warning texts over a given view, and acts as that
 * overlay's own listener to track whether it is on screen. When the overlay reports that it was
 * dismissed, the assistant settings are opened through AssistantLauncher.
 */
package com.obvaren.gsa.helpers;

import android.app.Activity;
import android.view.View;

import com.obvaren.gsa.R;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * visible is set true when onShowcaseDisplayed is called back and false when onShowcaseDismissed is.
 */
public class VoiceSearchTutorial implements IShowcaseListener {

    protected Activity activity;
    protected boolean visible;

    protected MaterialShowcaseView tutorial;
    private MaterialShowcaseView.Builder builder;

    public VoiceSearchTutorial(Activity activity) {
        this.visible = false;
        this.activity = activity;

        // The builder is configured only once. show() just swaps its target, so every overlay has
        // the same title, texts, touch behaviour and listener.
        this.builder = new MaterialShowcaseView.Builder(activity)
                .setTitleText(R.string.okgooglewarning_title)
                .setContentText(R.string.okgooglewarning_content)
                .setDismissText(R.string.okgooglevoice_settings)
                .setDismissOnTargetTouch(true)
                .setDismissOnTouch(true)
                .setListener(this);
    }

    public void show(View view) {
        // Each call builds a new view from the shared builder and replaces the previous tutorial
        // reference.
        tutorial = builder.setTarget(view).build();
        tutorial.show(activity);
    }

    public void dismiss() {
        // Checking visible also keeps tutorial from being used before the first show(), because
        // visible turns true only in the displayed callback.
        if (isVisible()) {
            tutorial.hide();
        }
    }

    @Override
    public void onShowcaseDisplayed(MaterialShowcaseView dialog) {
        visible = true;
    }

    @Override
    public void onShowcaseDismissed(MaterialShowcaseView dialog) {
        visible = false;
        AssistantLauncher.openAssistantSettings(activity);
    }

    public boolean isVisible() {
        return visible;
    }

}
