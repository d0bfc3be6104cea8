/*
 * A list entry for a link whose raw string has its first and last characters dropped; the first
 * parenthesized text becomes the link target and the remaining text becomes the label. Clicking
 * opens the target with an ACTION_VIEW intent, while an entry without a parenthesized target
 * ignores clicks. It never appears in search and is not selectable.
 */
package com.obvaren.gsa.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvaren.gsa.R;
import com.obvaren.gsa.view.CheckableLinearLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkItem extends ListItem {
    private String linkText;
    private String link;

    public LinkItem(Context context, String link) {
        super(context, link);
        Pattern linkPattern = Pattern.compile("(\\(([^)]+)\\))");

        // A lone "@" gives an empty label and no link.
        String l = link.substring(1, Math.max(1, link.length() - 1));

        // e.g. "[Help (target)]" gives l = "Help (target)", link "target" and label "Help".
        Matcher matcher = linkPattern.matcher(l);
        if (matcher.find()) {
            this.link = matcher.group(2);
        }

        // Every parenthesized span is removed from the label, but only the first one became the
        // link.
        linkText = l.replaceAll("(\\([^)]+\\))", "").trim();
    }

    @Override
    public void attachToLayout(CheckableLinearLayout layout) {
        // Unlike Command, there is no null check, so a null layout throws on the next line.
        setLayout(layout);
        ((TextView) getLayout().findViewById(R.id.linkTextView)).setText(linkText);
    }

    @Override
    public boolean showInSearch(String query) {
        return false;
    }

    @Override
    public boolean isCategorySpecific() {
        return false;
    }

    @Override
    public boolean selectable() {
        return false;
    }

    @Override
    public View inflateLayout(LayoutInflater inf, ViewGroup parent) {
        return inf.inflate(R.layout.link_item, parent, false);
    }

    @Override
    public boolean onClick(View v) {
        if (link == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        // startActivity throws ActivityNotFoundException if no app handles the URI.
        v.getContext().startActivity(intent);
        return true;
    }


}
