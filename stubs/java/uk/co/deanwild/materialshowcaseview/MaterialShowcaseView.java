package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the MaterialShowcaseView library (small working replacement; not served): a dim
 * overlay on the activity with a title, a text and a dismiss button beside the target view.
 */
public class MaterialShowcaseView extends FrameLayout {

    private final View target;
    private final boolean dismissOnTouch;
    private final boolean dismissOnTargetTouch;
    private final IShowcaseListener listener;
    private boolean shown;

    MaterialShowcaseView(Activity activity, View target, CharSequence title, CharSequence content,
                         CharSequence dismissText, boolean dismissOnTouch, boolean dismissOnTargetTouch,
                         IShowcaseListener listener) {
        super(activity);
        this.target = target;
        this.dismissOnTouch = dismissOnTouch;
        this.dismissOnTargetTouch = dismissOnTargetTouch;
        this.listener = listener;
        // The dim fills the whole overlay with no cut-out around the target, unlike the library,
        // which draws a circle or rectangle highlight over it.
        setBackgroundColor(0xCC000000);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(48, 48, 48, 48);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(22);
        TextView contentView = new TextView(activity);
        contentView.setText(content);
        contentView.setTextColor(Color.WHITE);
        Button dismissButton = new Button(activity);
        dismissButton.setText(dismissText);
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        box.addView(titleView);
        box.addView(contentView);
        box.addView(dismissButton);

        // The text goes below a target in the upper half of the screen, above one in the lower half.
        Rect rect = new Rect();
        target.getGlobalVisibleRect(rect);
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (rect.centerY() < screenHeight / 2) {
            params.gravity = Gravity.TOP;
            params.topMargin = rect.bottom;
        } else {
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = screenHeight - rect.top;
        }
        addView(box, params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect rect = new Rect();
            target.getGlobalVisibleRect(rect);
            if (dismissOnTouch || (dismissOnTargetTouch && rect.contains((int) event.getRawX(), (int) event.getRawY())))
                hide();
        }
        return true;
    }

    /**
     * The overlay appears at once, with no fade-in, unlike the library, which fades it in by
     * default.
     */
    public void show(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shown = true;
        if (listener != null) listener.onShowcaseDisplayed(this);
    }

    public void hide() {
        if (!shown) return;
        shown = false;
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) listener.onShowcaseDismissed(this);
    }

    public static class Builder {
        private final Activity activity;
        private View target;
        private CharSequence title;
        private CharSequence content;
        private CharSequence dismissText;
        private boolean dismissOnTouch;
        private boolean dismissOnTargetTouch;
        private IShowcaseListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitleText(int resId) {
            title = activity.getString(resId);
            return this;
        }

        public Builder setContentText(int resId) {
            content = activity.getString(resId);
            return this;
        }

        public Builder setDismissText(int resId) {
            dismissText = activity.getString(resId);
            return this;
        }

        public Builder setDismissOnTargetTouch(boolean dismiss) {
            dismissOnTargetTouch = dismiss;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismiss) {
            dismissOnTouch = dismiss;
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public MaterialShowcaseView build() {
            if (target == null) throw new IllegalStateException("A showcase needs a target view");
            return new MaterialShowcaseView(activity, target, title, content, dismissText,
                    dismissOnTouch, dismissOnTargetTouch, listener);
        }
    }
}
