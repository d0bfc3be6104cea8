/*
 * Turns a raw string wrapped in @ marks into a list entry that shows a label and opens a target.
 * The constructor drops the first and last characters, takes the first parenthesized text as the
 * target, and keeps the rest, with all parenthesized text removed, as the label. attachToLayout
 * puts the label into the inflated row. Links are never selectable, never match a search and stay
 * out of the default category.
 */
package com.obvaren.gsa.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvaren.gsa.R;
import com.obvaren.gsa.view.CheckableLinearLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Link extends ListItem {
    private String link;
    private String linkText;

    public Link(Context context, String rawDbString) {
        super(context, rawDbString);
        String regex = "(\\(([^)]+)\\))";
        Pattern p = Pattern.compile(regex);
        // Math.max keeps the end at 1 or more, so a one-character string gives an empty string
        // instead of throwing. For example, "@More tips (target)@" becomes "More tips (target)",
        // giving link "target" and label "More tips".
        String s = rawDbString.substring(1, Math.max(1, rawDbString.length() - 1));
        Matcher m = p.matcher(s);
        // Without parentheses, link stays null and onClick lets the click pass.
        if (m.find()) {
            link = m.group(2);
        }
        linkText = s.replaceAll("(\\([^)]+\\))", "")
                    .trim();
    }

    @Override
    public boolean selectable() {
        return false;
    }

    @Override
    public void attachToLayout(CheckableLinearLayout layout) {
        setLayout(layout);
        TextView linkTextView = getLayout().findViewById(R.id.linkTextView);
        linkTextView.setText(linkText);
    }

    @Override
    public boolean showInSearch(String query) {
        return false;
    }

    @Override
    public View inflateLayout(@NonNull LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.link_item, parent, false);
    }

    /**
     * Consumes the click and opens the link target with ACTION_VIEW, if there is one.
     */
    @Override
    public boolean onClick(View view) {
        if (this.link == null) {
            return false;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(this.link));
        // startActivity throws ActivityNotFoundException when no app handles the parsed target.
        view.getContext().startActivity(i);
        return true;
    }

    @Override
    public boolean isCategorySpecific() {
        return true;
    }
}
