/*
 * start resets the position and shows the first item after the config's delay. Each dismissal
 * reports the current position, moves it on and schedules the next item, so nothing more happens
 * after the last one.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MaterialShowcaseView's sequence (small working replacement; not served): its items
 * show one after another, and the listener is told of each dismissal with its position.
 */
public class MaterialShowcaseSequence implements IShowcaseListener {

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    private final Activity activity;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private OnSequenceItemDismissedListener dismissedListener;
    private int position;

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View targetView, String title, String content,
                                                    String dismissText, boolean dismissOnTouch) {
        items.add(new MaterialShowcaseView(activity, targetView, title, content, dismissText,
                dismissOnTouch, false, this));
        return this;
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        dismissedListener = listener;
    }

    public void start() {
        position = 0;
        showNext();
    }

    private void showNext() {
        if (position >= items.size()) return;
        final MaterialShowcaseView item = items.get(position);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                item.show(activity);
            }
        }, config.delay);
    }

    @Override
    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
    }

    @Override
    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
        if (dismissedListener != null) dismissedListener.onDismiss(showcaseView, position);
        position++;
        showNext();
    }
}
