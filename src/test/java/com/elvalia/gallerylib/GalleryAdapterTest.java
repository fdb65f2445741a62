/*
 * Checks gallery grid cells: a folder item shows its name and photo count, a picked item shows its
 * selection count, and a recycled cell ends up showing the picture for its new position. Each
 * picture is a solid-colour 16×16 PNG in the cache, so the colour a cell shows tells which file
 * was decoded.
 */
package com.elvalia.gallerylib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalia.photolib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryAdapterTest {
    /**
     * JUnit creates a new instance for each test, so each test gets a fresh host activity.
     */
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    String picture(String name, int color) throws Exception {
        File file = new File(host.getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    static View view(View cell, int id) {
        return cell.findViewById(id);
    }

    /**
     * Polls up to 500 times, 10 ms apart, idling the main looper so the background decode can post
     * its result while the placeholder AsyncDrawable is still shown. It then reads the top-left
     * pixel.
     */
    static int shownColor(View cell) throws Exception {
        ImageView image = (ImageView) view(cell, R.id.imageView);
        for (int i = 0; i < 500 && image.getDrawable() instanceof GalleryAdapter.AsyncDrawable; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void gridShowsFoldersAndPickedImagesAndARecycledCellShowsItsNewPicture() throws Exception {
        GridView grid = new GridView(host);
        // The first item has a name and 12 as its third argument. The second has an empty name and
        // 3 as its fourth. The asserts below expect the first to be drawn as a folder and the
        // second as a picked image.
        GalleryAdapter adapter = new GalleryAdapter(host, Arrays.asList(
                new GalleryItem("Camera", picture("red", Color.RED), 12, 0),
                new GalleryItem("", picture("blue", Color.BLUE), 0, 3)), grid);

        View cell = adapter.getView(0, null, grid);
        assertEquals("Camera", ((TextView) view(cell, R.id.textView_path)).getText());
        assertEquals(String.format(host.getString(R.string.gallery_photos), 12), ((TextView) view(cell, R.id.textViewCount)).getText());
        assertEquals(View.INVISIBLE, view(cell, R.id.textViewSelectedItemCount).getVisibility());

        // reused before the folder's picture arrived: the stale load is dropped
        assertSame(cell, adapter.getView(1, cell, grid));
        assertEquals(View.GONE, view(cell, R.id.grid_item_text_container).getVisibility());
        assertEquals("3", ((TextView) view(cell, R.id.textViewSelectedItemCount)).getText());
        assertEquals(View.VISIBLE, view(cell, R.id.textViewSelectedItemCount).getVisibility());
        // Blue rather than red shows that the earlier red load for this cell did not overwrite the
        // newer one.
        assertEquals(Color.BLUE, shownColor(cell));

        // Recycling the cell back to position 0 restores the folder layout and the red picture.
        adapter.getView(0, cell, grid);
        assertEquals(View.VISIBLE, view(cell, R.id.grid_item_text_container).getVisibility());
        assertEquals(View.INVISIBLE, view(cell, R.id.textViewSelectedItemCount).getVisibility());
        assertEquals(Color.RED, shownColor(cell));
    }
}
