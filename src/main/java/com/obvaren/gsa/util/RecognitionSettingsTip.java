/*
 * Shows a material showcase tip over a given view with the OK Google warning, and opens the Google
 * app's voice recognition settings once the tip is dismissed. The builder is configured once. Each
 * show call retargets it and builds a new showcase, while the showcase's listener callbacks keep
 * the displayed flag current.
 */
package com.obvaren.gsa.util;

import android.app.Activity;
import android.view.View;

import com.obvaren.gsa.R;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class RecognitionSettingsTip implements IShowcaseListener
{
    protected Activity activity;
    protected MaterialShowcaseView view;
    private MaterialShowcaseView.Builder builder;
    protected boolean displayed = false;

    public RecognitionSettingsTip(Activity activity)
    {
        this.activity = activity;
        builder = new MaterialShowcaseView.Builder(activity)
                .setTitleText(R.string.okgooglewarning_title)
                .setContentText(R.string.okgooglewarning_content)
                .setDismissText(R.string.okgooglevoice_settings)
                .setDismissOnTargetTouch(true)
                .setDismissOnTouch(true)
                .setListener(this);
    }

    public void show(View view){
        this.view = builder.setTarget(view).build();
        this.view.show(activity);
    }

    public void hide() {
        // The flag check makes hide do nothing before the first show or after a dismissal.
        if (isDisplayed())
            view.hide();
    }

    @Override
    public void onShowcaseDisplayed(final MaterialShowcaseView showcaseView) {
        displayed = true;
    }

    @Override
    public void onShowcaseDismissed(final MaterialShowcaseView showcaseView) {
        // Touching the target or anywhere else dismisses the tip, so every dismissal leads to the
        // settings screen.
        displayed = false;
        OKGoogleUtils.openRecognitionSettings(activity);
    }

    public boolean isDisplayed()
    {
        return displayed;
    }
}
