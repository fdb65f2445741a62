package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp: no Firebase server is reachable here, so the default app
 * holds nothing.
 */
public class FirebaseApp {
    private static FirebaseApp defaultApp;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) defaultApp = new FirebaseApp();
        return defaultApp;
    }
}
