/*
 * Wraps a menu item's current title in bold HTML tags and sets the parsed result back.
 */
package com.obvaren.locale;

import android.text.Html;
import android.view.MenuItem;

public class MenuItemStyler {

    public static void boldTitle(MenuItem item) {
        item.setTitle(Html.fromHtml("<b>" + item.getTitle() + "</b>"));
    }
}
