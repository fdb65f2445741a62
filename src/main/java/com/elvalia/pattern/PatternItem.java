/*
 * Holds one online pattern's cover image URL, zip URL, name and preview URLs; the constructor
 * takes name before urls.
 */
package com.elvalia.pattern;

public class PatternItem {
    String imageUrl;
    String zipUrl;
    String[] urls;
    String name;
    public PatternItem(String imageUrl, String zipUrl, String name, String[] urls) {
        this.imageUrl = imageUrl;
        this.zipUrl = zipUrl;
        this.urls = urls;
        this.name = name;
    }
}
