package com.elvalia.playversionmessage;

/**
 * One language's text of the update notice, read by Gson from VersionModel's JSON; field names
 * must match the JSON keys.
 */
public class PlayStoreVersionMessage {

    /**
     * Gson fills these fields by reflection, so renaming one breaks parsing unless its JSON key
     * changes too.
     */
    private String language;
    private String title;
    private String message;

    public String getLanguage() {
        return language;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
