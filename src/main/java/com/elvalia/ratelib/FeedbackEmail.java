/*
 * Builds a mail with fixed recipients and subject and hands it to the user's mail app. getAppName
 * returns the app's label from the package manager as a plain string.
 */
package com.elvalia.ratelib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * A feedback mail to the given addresses, handed to the user's mail app.
 */
public class FeedbackEmail {
    String[] to;
    String subject;

    public FeedbackEmail(String[] to, String subject) {
        this.to = to;
        this.subject = subject;
    }

    public void send(Activity activity) {
        // ACTION_SENDTO with a bare mailto: URI resolves only to apps that handle mail; the
        // recipients and subject go in as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(intent);
    }

    public static String getAppName(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }
}
