/*
 * The dialog keeps its builder, so threshold, session and the form listener are read when used,
 * while the two colours are read once when the views are built. The count lives in shared
 * preferences and survives restarts: with session 3, calls one and two store 1 and 2, the third
 * shows the dialog and stores 0. With session 1 or less, every call shows it.
 */
package com.codemybrainsout.ratingdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for a rating dialog library (small working replacement; not served). It counts the
 * starts and shows on the session-th; a rating below the threshold asks for feedback and hands it
 * to the form listener, a higher one closes the dialog.
 */
public class RatingDialog extends Dialog {

    private static final String PREFS = "RatingDialog";
    private static final String SESSION_COUNT = "session_count";

    private final Builder builder;

    private RatingDialog(final Builder builder) {
        super(builder.context);
        this.builder = builder;
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView title = new TextView(builder.context);
        title.setText("How do you like this app?");
        title.setTextSize(20);
        if (builder.titleTextColor != 0) title.setTextColor(ContextCompat.getColor(builder.context, builder.titleTextColor));
        RatingBar ratingBar = new RatingBar(builder.context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        EditText feedbackEdit = new EditText(builder.context);
        feedbackEdit.setHint("Tell us what we could do better");
        Button submitButton = new Button(builder.context);
        submitButton.setText("Submit");
        if (builder.positiveButtonTextColor != 0)
            submitButton.setTextColor(ContextCompat.getColor(builder.context, builder.positiveButtonTextColor));
        layout.addView(title);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(feedbackEdit);
        layout.addView(submitButton);
        feedbackEdit.setVisibility(android.view.View.GONE);
        submitButton.setVisibility(android.view.View.GONE);
        setContentView(layout);

        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (rating >= builder.threshold) {
                dismiss();
            } else {
                feedbackEdit.setVisibility(android.view.View.VISIBLE);
                submitButton.setVisibility(android.view.View.VISIBLE);
            }
        });
        submitButton.setOnClickListener(v -> {
            if (builder.formListener != null) builder.formListener.onFormSubmitted(feedbackEdit.getText().toString());
            dismiss();
        });
    }

    /**
     * Counts this start; the dialog shows on the session-th one, and the count starts over.
     */
    @Override
    public void show() {
        SharedPreferences prefs = builder.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int count = prefs.getInt(SESSION_COUNT, 0) + 1;
        boolean due = count >= builder.session;
        prefs.edit().putInt(SESSION_COUNT, due ? 0 : count).apply();
        if (due) super.show();
    }

    public static class Builder {

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        private final Context context;
        private float threshold = 3;
        private int session = 1;
        private int titleTextColor;
        private int positiveButtonTextColor;
        private RatingDialogFormListener formListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder titleTextColor(int colorRes) {
            this.titleTextColor = colorRes;
            return this;
        }

        public Builder positiveButtonTextColor(int colorRes) {
            this.positiveButtonTextColor = colorRes;
            return this;
        }

        public Builder onRatingBarFormSubmit(RatingDialogFormListener listener) {
            this.formListener = listener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }

    }
}
