/*
 * Builds a dialog that shows the raw changelog resource as plain text, with an OK button that only
 * closes it.
 */
package com.elvalia.photolib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Change log dialog: lists the app's changes, read from the raw changelog resource. */
public class ChangeLog {

    private final Context context;

    public ChangeLog(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new dialog and reads the resource again; the caller must show it.
     */
    public Dialog getLogDialog() {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.changelog_title)
                .setMessage(getLog())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** The changelog resource as text, one change a line. */
    private String getLog() {
        StringBuilder log = new StringBuilder();
        // A read error is swallowed, so the dialog shows the lines read before the error, or an
        // empty message.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.changelog), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
        }
        return log.toString();
    }
}
