package com.elvalia.promodialog;

import android.content.Context;

import java.io.File;

public class FileHelper {

    /**
     * The file of the given name inside subFolder of the app's files directory. The folder is made
     * when absent; the file itself is not created.
     */
    public static File getFile(String name, Context context, String subFolder) {
        // subFolder is joined by plain string concatenation, so it must begin with a path
        // separator.
        File dir = new File(context.getFilesDir().getAbsolutePath() + subFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }
}
