/*
 * Holds the downloaded pattern folder names that the delete screen reads, edits and restores.
 */
package com.elvalia.pattern;

import java.util.ArrayList;

public class PatternSelection {
    public static ArrayList<String> paths = new ArrayList<String>();
}
