/*
 * Tests the pattern screens: tapping a row in the online list opens a detail grid, and downloading
 * unzips into the pattern folder. A failed download or extraction restores the download button,
 * and the delete list removes a folder only after confirmation. The test class is the
 * PatternListener and records each callback as a string in told. A local HTTP server serves the
 * zips. Fragments are shown in a container with a generated id inside a plain FragmentActivity.
 */
package com.elvalia.pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvalia.lib.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PatternTest implements PatternOnlineFragment.PatternListener {
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    FragmentManager fm = host.getSupportFragmentManager();
    int container = View.generateViewId();
    List<String> told = new ArrayList<>();
    /**
     * Created only by openOnlineDetail, which is why stopServer checks it for null.
     */
    HttpServer server;

    public void onPatternDownloaded(String iconPath) {
        told.add("downloaded " + iconPath);
    }

    public void onPatternDeleted(String path) {
        told.add("deleted " + path);
    }

    @After
    public void stopServer() {
        // Stops with no delay so the port is released after each test.
        if (server != null) server.stop(0);
    }

    void show(Fragment fragment) {
        FrameLayout frame = new FrameLayout(host);
        frame.setId(container);
        host.setContentView(frame);
        fm.beginTransaction().add(container, fragment).commit();
        // executePendingTransactions runs the commit right away, and idling lets posted work such
        // as list layout finish.
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    RecyclerView list(Fragment fragment, int id) {
        return (RecyclerView) fragment.getView().findViewById(id);
    }

    /** Shows the online list of patterns "a" and "b" (served as zips from a local server) and opens "b". */
    PatternDetailFragment openOnlineDetail() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // The zip holds folder b, two files whose content is their own names, and "../escape.png",
        // which points outside the target folder.
        for (String entry : new String[]{"b/", "b/icon.png", "b/tile1.png", "../escape.png"}) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(entry.endsWith("/") ? new byte[0] : entry.getBytes());
        }
        zip.close();
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // cut.zip is b.zip broken off inside its first entry
            byte[] body = path.equals("/pat/b.zip") ? bytes.toByteArray() : path.equals("/pat/cut.zip") ? Arrays.copyOf(bytes.toByteArray(), 40) : null;
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/pat/";

        // Thumbnails are file Uris to a local 8×8 PNG, so loading them needs no network.
        File png = new File(host.getCacheDir(), "thumb.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String thumb = Uri.fromFile(png).toString();
        PatternOnlineFragment online = new PatternOnlineFragment();
        online.setListener(this);
        // Pattern "a" lists one image and "b" lists three, which is why the detail grid for "b"
        // expects 3 cells.
        online.setPatterns(Arrays.asList(new PatternItem(thumb, base + "a.zip", "a", new String[]{thumb}),
                new PatternItem(thumb, base + "b.zip", "b", new String[]{thumb, thumb, thumb})));
        show(online);
        assertEquals(2, list(online, R.id.recycler_view_pattern_online).getChildCount());

        // Tapping the second row opens "b".
        list(online, R.id.recycler_view_pattern_online).getChildAt(1).performClick();
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (PatternDetailFragment) fm.findFragmentById(container);
    }

    void download(PatternDetailFragment detail) throws Exception {
        detail.getView().findViewById(R.id.button_pattern_download).performClick();
        // Waits up to 1000 × 10 ms, idling the main looper while the progress view is still
        // visible.
        for (int i = 0; i < 1000 && detail.progressContainer.getVisibility() == View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void onlineListTapOpensDetailWithImageGrid() throws Exception {
        PatternDetailFragment detail = openOnlineDetail();
        assertEquals("b", ((TextView) detail.getView().findViewById(R.id.text_view_name_pattern_detail)).getText());
        assertEquals(3, list(detail, R.id.recycler_view_pattern_detail).getChildCount());
        // Opening the detail added one back-stack entry.
        assertEquals(1, fm.getBackStackEntryCount());
    }

    @Test
    public void downloadUnzipsIntoPatternFolderTellsIconAndButtonGoesBackToList() throws Exception {
        PatternDetailFragment detail = openOnlineDetail();
        download(detail);

        // The empty name gives the root pattern folder, against which the expected paths are
        // built.
        File dir = PatternDetailFragment.getPatternDir(host, "");
        // Exactly one callback arrived, and it names the icon of the unzipped pattern.
        assertEquals(Arrays.asList("downloaded " + dir + "/b/icon.png"), told);
        assertTrue(new File(dir, "b/tile1.png").isFile());
        assertFalse(new File(dir.getParentFile(), "escape.png").exists()); // entries may not leave the folder
        View button = detail.getView().findViewById(R.id.button_pattern_download);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.INVISIBLE, detail.progressContainer.getVisibility());

        // Once the download is done, the same button returns to the online list.
        button.performClick();
        fm.executePendingTransactions();
        assertTrue(fm.findFragmentById(container) instanceof PatternOnlineFragment);
    }

    @Test
    public void failedDownloadOrExtractionGivesTheButtonBack() throws Exception {
        PatternDetailFragment detail = openOnlineDetail();
        // The original URL is kept so that each case swaps only the file name.
        String url = detail.zipUrl;
        for (String zip : new String[]{"gone.zip", "cut.zip"}) {
            // gone.zip returns 404 and cut.zip breaks off mid-entry. Both must leave no callback,
            // show the button again and allow another download.
            detail.zipUrl = url.replace("b.zip", zip);
            download(detail);

            assertTrue(told.isEmpty());
            assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.button_pattern_download).getVisibility());
            assertEquals(View.INVISIBLE, detail.progressContainer.getVisibility());
            assertTrue(zip, detail.canDownload);
        }
    }

    @Test
    public void deleteListRemovesAFolderAfterConfirm() throws Exception {
        File dir = PatternDetailFragment.getPatternDir(host, "");
        for (String name : new String[]{"p1", "p2"}) {
            new File(dir, name).mkdirs();
            new FileOutputStream(new File(dir, name + "/icon.png")).close();
        }
        // The static selection is seeded with both folder names, and the delete list shows one row
        // for each.
        PatternSelection.paths = new ArrayList<>(Arrays.asList("p1", "p2"));
        PatternDeleteFragment delete = new PatternDeleteFragment();
        delete.setListener(this);
        show(delete);
        RecyclerView rows = list(delete, R.id.my_recycler_view);
        assertEquals(2, rows.getChildCount());

        // Row 1 is p2. Its delete button opens a confirm dialog.
        rows.getChildAt(1).findViewById(R.id.pattern_delete_row_button).performClick();
        assertTrue(new File(dir, "p2").exists()); // not before the confirm
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(dir, "p2").exists());
        assertTrue(new File(dir, "p1/icon.png").exists());
        // After confirming, p2 is gone from disk and from the shared selection, and p1 is left
        // untouched.
        assertEquals(Arrays.asList("p1"), PatternSelection.paths);
        assertEquals(Arrays.asList("deleted " + dir + "/p2"), told);
        assertEquals(1, rows.getChildCount());
    }
}
