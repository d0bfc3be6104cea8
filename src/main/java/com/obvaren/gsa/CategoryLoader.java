/*
 * Builds a CommandCatalog from the raw categories JSON resource. It picks the object for the
 * configured group and falls back to "en" when the requested language key is absent. From that it
 * fills the catalog's parameter groups, available languages, normal categories and super
 * categories. The language list is written to disk partway through, before categories are read. If
 * the reader returns null this returns null, while a JSON error stops parsing and returns whatever
 * had been filled so far.
 */
package com.obvaren.gsa;

import android.content.Context;

import com.obvaren.locale.ResourceReader;
import com.obvaren.gsa.command.Category;
import com.obvaren.gsa.command.CommandCatalog;
import com.obvaren.gsa.command.ParamGroup;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryLoader {

    /**
     * Fallback language key, used when the group object has no entry for the requested language.
     */
    private final String defaultLanguage = "en";
    private Context context;
    private String groupName;
    private final String language;

    public CategoryLoader(Context context, String groupName, String language) {
        this.context = context;
        this.groupName = groupName;
        this.language = language;
    }

    public CommandCatalog loadCategories() {
        CommandCatalog catalog = new CommandCatalog();
        String jsonData = ResourceReader.readRawResource(context, R.raw.categories);
        // Callers get null here rather than an empty catalog, so they must handle both a null and
        // a partly filled result.
        if (jsonData == null) return null;

        JSONObject root;
        try {
            root = new JSONObject(jsonData);

            //we loaded the json file. Now grab data in language from it

            //ensure we use correct language
            String lang = language;
            JSONObject langData = root.getJSONObject(groupName);
            // There is only one fallback step: if "en" is also missing, getJSONObject throws and
            // the catch returns the catalog still empty.
            if (!langData.has(lang)) {
                lang = defaultLanguage;
            }

            //grab the different types of parameters and assign them to their categories
            JSONObject paramTypes = langData.getJSONObject(lang).getJSONObject("paramtypes");
            // Each key under "paramtypes" names a parameter type, and its array of strings becomes
            // one ParamGroup stored under that name.
            Iterator<String> keysIter = paramTypes.keys();
            while (keysIter.hasNext()) {
                String paramTypeName = keysIter.next();

                ArrayList<String> params = new ArrayList<>();
                JSONArray jsonArray = paramTypes.getJSONArray(paramTypeName);
                for (int i = 0; i < jsonArray.length(); i++) {
                    params.add(jsonArray.getString(i));
                }

                ParamGroup group = new ParamGroup(params);
                catalog.paramGroups.put(paramTypeName, group);
            }
            
            //store available languages
            keysIter = langData.keys();
            // Every key of the group object counts as an available language, whichever language
            // was chosen above.
            while (keysIter.hasNext()) {
                String availLang = keysIter.next();
                catalog.availableLanguages.addLanguage(availLang);
            }

            // This is saved before categories are parsed, so a later JSON error still leaves the
            // language list on disk.
            catalog.availableLanguages.saveToDisk(context); //save to disk

            //now grab the data we actually want
            JSONObject categories = langData.getJSONObject(lang).getJSONObject("categories");

            //names starting with two spaces are super categories
            Iterator<String> iter = categories.keys();
            while (iter.hasNext()) {
                String name = iter.next();
                JSONArray list = categories.getJSONArray(name);
                ArrayList<String> items = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    // toString keeps non-string entries, such as numbers, in their text form.
                    items.add(list.get(i).toString());
                }

                //trim name
                Category category = Category.createFromObject(context, name.trim(), items);
                // The test runs on the untrimmed name. For example, "  Media" becomes the super
                // category "Media", while " Media" with one leading space becomes a normal
                // category named "Media".
                if (name.startsWith("  ")) {
                    catalog.superCategories.add(category);
                } else {
                    catalog.categories.add(category);
                }
            }

        } catch (JSONException e) {
            // Errors are only printed, and the partly filled catalog is still returned below.
            e.printStackTrace();
        }

        return catalog;
    }
}
