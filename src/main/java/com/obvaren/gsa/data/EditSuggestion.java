/*
 * Plain holder for a proposed change to one command, with its locale, category, raw, original and
 * edited text and a comment; the empty constructor lets the fields be filled one by one.
 */
package com.obvaren.gsa.data;

public class EditSuggestion {
    public String locale;
    public String category;
    public String commandRaw;
    public String commandOriginal;
    public String commandEdited;
    public String comment;

    public EditSuggestion() { }

    public EditSuggestion(String locale, String category, String commandRaw, String commandOriginal, String commandEdited, String comment) {
        this.locale = locale;
        this.category = category;
        this.commandRaw = commandRaw;
        this.commandOriginal = commandOriginal;
        this.commandEdited = commandEdited;
        this.comment = comment;
    }
}
