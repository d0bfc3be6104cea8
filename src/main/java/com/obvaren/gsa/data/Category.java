/*
 * Groups a named list of entries under an optional icon name. createFromObject reads the first
 * string of the list as the icon name and turns each later string into a Link or Command through
 * ListItemFactory. clear detaches every item from its view but keeps it in the list.
 */
package com.obvaren.gsa.data;

import android.content.Context;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Category implements Serializable {
    private String name;
    private String icon;
    private List<ListItem> commands;

    private Category(String name, @Nullable String icon, List<ListItem> commands) {
        this.name = name;
        this.icon = icon;
        this.commands = commands;
    }

    public static Category createFromObject(Context context, String name, ArrayList<String> categoryValue) {
        // An empty list throws IndexOutOfBoundsException here, and a one-element list gives a
        // category with no items.
        String iconName = categoryValue.get(0);
        List<ListItem> cmds = new ArrayList<>();
        for (int i = 1; i < categoryValue.size(); i++) {
            String rawCmd = categoryValue.get(i);
            cmds.add(ListItemFactory.create(context, rawCmd));
        }
        return new Category(name, iconName, cmds);
    }

    public static Category createEmpty(String name, @Nullable String icon) {
        return new Category(name, icon, new ArrayList<ListItem>());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Returns the live list, so DataSet adds to it and clears it directly.
     */
    public List<ListItem> getItems() {
        return commands;
    }

    public void clear() {
        for (ListItem li : commands) {
            li.detachFromLayout();
        }
    }
}
