package com.obvaren.gsa.data;

import android.content.Context;

/**
 * Chooses a Link for raw strings that both start and end with @, and a Command for everything
 * else.
 */
public class ListItemFactory {
    public static ListItem create(Context context, String rawDbString) {
        if (rawDbString.startsWith("@") && rawDbString.endsWith("@")) {
            return new Link(context, rawDbString);
        }
        return new Command(context, rawDbString);
    }
}
