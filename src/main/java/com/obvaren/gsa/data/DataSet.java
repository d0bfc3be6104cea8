/*
 * Holds the parsed categories, super categories, named parameter groups and language list. It can
 * also build a default category that gathers the items of every category that are not category
 * specific. The default category is transient, so after deserialization it is null until
 * populateDefaultCategory runs again; only its name is kept.
 */
package com.obvaren.gsa.data;

import com.obvaren.gsa.AvailableLanguages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class DataSet implements Serializable {
    public final ArrayList<Category> categories;
    private transient Category defaultCategory;
    private String defaultCategoryName;
    public final ArrayList<Category> superCategories;
    /**
     * Parameter groups by name, which Command looks up when it resolves _name_ references.
     */
    public final HashMap<String, ParamGroup> paramGroups;
    public AvailableLanguages availableLanguages;



    public DataSet(ArrayList<Category> categories,
                   ArrayList<Category> superCategories,
                   HashMap<String, ParamGroup> paramGroups) {
        this.categories = categories;
        this.superCategories = superCategories;
        this.paramGroups = paramGroups;
        this.availableLanguages = new AvailableLanguages();
    }

    public DataSet() {
        this.categories = new ArrayList<>();
        this.superCategories = new ArrayList<>();
        this.paramGroups = new HashMap<>();
        this.availableLanguages = new AvailableLanguages();
    }

    public Category getDefaultCategory() {
        return defaultCategory;
    }

    /**
     * Items are added by reference, so each Command also appears in its own category; Links report
     * category specific and are skipped. When a default category already exists, its list is
     * emptied first so that a repeated call does not add items twice.
     */
    public void populateDefaultCategory(String name) {
        this.defaultCategoryName = name;
        if (defaultCategory != null) {
            // An existing default category is reused, and its items are detached from their views and
            // dropped.
            defaultCategory.clear();
            defaultCategory.getItems().clear();
        } else {
            this.defaultCategory = Category.createEmpty(name, null);
        }
        this.defaultCategory.setName(name);
        for (Category c : categories) {
            for (ListItem l : c.getItems()) {
                if (l.isCategorySpecific()) {
                    continue;
                }
                this.defaultCategory.getItems().add(l);
            }
        }
    }


    /**
     * Sorts in place with String.compareTo, which is case sensitive, so "Zoo" sorts before
     * "apple". A null name throws NullPointerException; superCategories is left unsorted.
     */
    public void sortCategories() {
        Collections.sort(categories, new Comparator<Category>() {
            @Override
            public int compare(Category lhs, Category rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
    }
}
