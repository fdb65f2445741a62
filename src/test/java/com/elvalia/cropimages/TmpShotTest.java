package com.elvalia.cropimages;
import android.content.Intent;
import android.graphics.*;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import java.io.*;
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TmpShotTest {
    @Test public void shot() throws Exception {
        Intent i = new Intent().putExtra("imagepath", com.elvalia.background_eraser.SampleImages.imagePath).putExtra("resultpath", "/tmp/x.png").putExtra("MAX_SIZE", 599);
        CropActivity a = Robolectric.buildActivity(CropActivity.class, i).setup().visible().get();
        CropActivity.CropView v = a.cropView;
        v.crop.set(60, 100, 300, 400);
        View w = a.getWindow().getDecorView();
        Bitmap s = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
        w.draw(new Canvas(s));
        try (FileOutputStream o = new FileOutputStream("/tmp/cropshot.png")) { s.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}
