package com.elvalia.promodialog;

public class PromoApp {
    int iconRes;
    String title;
    String packageName;

    /**
     * The path argument is stored as the package name used to launch or find the app.
     */
    public PromoApp(int iconRes, String title, String path) {
        this.iconRes = iconRes;
        this.title = title;
        this.packageName = path;
    }
}
