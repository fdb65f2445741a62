/*
 * Boots the launcher activity that the app's manifest declares, under Robolectric on a 360x640dp
 * xhdpi screen. It draws that activity's decor view into a bitmap and writes it as a PNG under
 * target. The activity is found by resolving a MAIN/LAUNCHER intent limited to the app's own
 * package, so it follows whatever activity the manifest names.
 */
package com.background.eraser.editor.remove.object;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here: boots the manifest's launcher activity under Robolectric (the app's host)
 * and writes a PNG screenshot of its window. Run with the README's start command; not part of the suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; with no launcher activity the list is empty and get(0) throws
        // IndexOutOfBoundsException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // visible() attaches the window so the decor view is laid out with a real size;
        // Bitmap.createBitmap throws on a zero width or height.
        Activity activity = Robolectric.buildActivity(type, main).setup().visible().get();
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The path is relative to the working directory; the folder is made when absent.
        File file = new File("target", "screenshot.png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + type.getName() + ": " + file);
    }
}
