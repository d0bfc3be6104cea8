/*
 * Holds the loaded categories, the super-categories and the named param groups that Command looks
 * up by name. populateDefaultCategory rebuilds a combined category that gathers every item that is
 * not category-specific from the categories, reusing the existing instance after detaching its
 * items. sortCategories orders the categories by name.
 */
package com.obvaren.gsa.command;

import com.obvaren.gsa.LanguageSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CommandCatalog implements Serializable {
    public final ArrayList<Category> categories;
    public final ArrayList<Category> superCategories;
    public final HashMap<String, ParamGroup> paramGroups;

    /**
     * Transient: after deserialization it is null until populateDefaultCategory runs again, while
     * the name field survives.
     */
    private transient Category defaultCategory;
    private String defaultCategoryName;

    public LanguageSet availableLanguages;

    public CommandCatalog(ArrayList<Category> categories, ArrayList<Category> superCategories, HashMap<String, ParamGroup> paramGroups) {
        this.categories = categories;
        this.superCategories = superCategories;
        this.paramGroups = paramGroups;
        this.availableLanguages = new LanguageSet();
    }

    public CommandCatalog() {
        this.categories = new ArrayList<Category>();
        this.superCategories = new ArrayList<Category>();
        this.paramGroups = new HashMap<String, ParamGroup>();
        this.availableLanguages = new LanguageSet();
    }

    public Category getDefaultCategory() {
        return defaultCategory;
    }

    public void populateDefaultCategory(String title) {
        defaultCategoryName = title;

        if (defaultCategory != null) {
            // The items are the same objects held by their source categories, so detaching them
            // here also unbinds them there; the list is then emptied before it is refilled.
            defaultCategory.clear();
            defaultCategory.getItems().clear();
        } else {
            defaultCategory = Category.createEmpty(title, null);
        }

        defaultCategory.setName(title);

        // Only categories are scanned, not superCategories, and each item stays in its original
        // category as well.
        for (Category cat : categories) {
            for (ListItem item : cat.getItems()) {
                if (!item.isCategorySpecific()) {
                    defaultCategory.getItems().add(item);
                }
            }
        }
    }

    public void sortCategories() {
        Collections.sort(categories, new Comparator<Category>() {
            @Override
            public int compare(Category a1, Category a2) {
                // Plain String.compareTo, so the ordering is case-sensitive and a null name
                // throws.
                return a1.getName().compareTo(a2.getName());
            }
        });
    }
}
