/*
 * Pairs an icon resource id and display title with the package name used to open the app.
 */
package com.elvalia.promodialog;

public class PromoApp {
    int iconRes;
    String title;
    String packageName;

    public PromoApp(int iconRes, String title, String packageName) {
        this.iconRes = iconRes;
        this.title = title;
        this.packageName = packageName;
    }
}
