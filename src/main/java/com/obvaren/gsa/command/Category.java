/*
 * Groups list items under a name and an icon. A category is built either from a string list, whose
 * first entry is the icon and whose other entries each become an item through ItemFactory, or
 * empty so it can be filled later. clear detaches every item from its layout but leaves the items
 * in the list.
 */
package com.obvaren.gsa.command;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Category implements Serializable {
    private String name;
    private String icon;

    private List<ListItem> commands;

    private Category(String name, String icon, List<ListItem> cmds) {
        this.name = name;
        this.icon = icon;

        this.commands = cmds;
    }

    public static Category createFromObject(Context context, String categoryTitle, ArrayList<String> categoryItems) {
        // Index 0 holds the icon, so an empty list throws IndexOutOfBoundsException here.
        String icon = categoryItems.get(0);

        List<ListItem> commands = new ArrayList<>();

        for (int i = 1; i < categoryItems.size(); i++) {
            String str = categoryItems.get(i);
            commands.add(ItemFactory.create(context, str));
        }

        return new Category(categoryTitle, icon, commands);
    }

    public static Category createEmpty(String title, String icon) {
        return new Category(title, icon, new ArrayList<>());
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
     * Returns the live list, so callers that add to it or clear it change this category directly.
     */
    public List<ListItem> getItems() {
        return commands;
    }

    public void clear() {
        for (ListItem item : commands) {
            item.detachFromLayout();
        }
    }
}
