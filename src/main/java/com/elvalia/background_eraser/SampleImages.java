package com.elvalia.background_eraser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The sample photo shipped with the app as a class resource. It is written to a temporary file
 * when this class is first used, so imagePath names a readable file by the time it is read.
 */
public class SampleImages {

    /**
     * Set once per process when the class loads; it stays null if the copy fails.
     */
    public static String imagePath = write("sample.png");

    static String write(String name) {
        try {
            InputStream in = SampleImages.class.getResourceAsStream(name);
            // The name is the suffix, so the temporary file name ends in sample.png.
            File file = File.createTempFile("sample", name);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
