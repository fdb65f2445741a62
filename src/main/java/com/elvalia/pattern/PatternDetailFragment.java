/*
 * Shows one online pattern (hero image, name and a four-column grid of preview images) and
 * downloads its zip into the app's pattern directory. bindPattern supplies the data and listener
 * that onCreateView reads to build the views, so binding normally comes first. The fields are
 * saved and restored when the fragment is recreated. The download button first starts a download
 * that shows progress, writes the zip, extracts it beside itself and reports the extracted icon
 * path. After a successful download, the same button pops back toward the pattern list.
 */
package com.elvalia.pattern;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.elvalia.lib.R;
import com.elvalia.promodialog.HttpHelper;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;

public class PatternDetailFragment extends Fragment {

    String zipUrl;
    String[] urls;
    String imageUrl;
    String name = "";

    public void setListener(PatternOnlineFragment.PatternListener listener) {
        this.listener = listener;
    }

    PatternOnlineFragment.PatternListener listener;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    Context context;
    PatternDetailAdapter detailAdapter;

    View downloadButton;
    ProgressBar progressBar;
    View progressContainer;
    TextView progressText;
    /**
     * Stays true until a download and its extraction both succeed; after that the download button
     * navigates away instead of downloading again. A failure or a new bindPattern sets it back to
     * true.
     */
    boolean canDownload = true;

    public void bindPattern(PatternItem pattern, PatternOnlineFragment.PatternListener listener) {
        zipUrl = pattern.zipUrl;
        urls = pattern.urls;
        name = pattern.name;
        // Updates the grid at once if the view already exists; otherwise onCreateView later builds
        // the adapter from urls.
        if (detailAdapter != null) detailAdapter.setUrls(urls);
        imageUrl = pattern.imageUrl;
        this.listener = listener;
        canDownload = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pattern_detail, container, false);
        context = view.getContext();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_pattern_detail);

        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        detailAdapter = new PatternDetailAdapter(context, urls);
        recyclerView.setAdapter(detailAdapter);

        // The hero image and title are filled in only when an image URL is known; otherwise they
        // keep what the layout defines.
        if (imageUrl != null) {
            ImageView heroImage = (ImageView) view.findViewById(R.id.image_view_pattern_detail);
            Uri imageUri = Uri.parse(imageUrl);
            Picasso.with(context).load(imageUri).into(heroImage);

            TextView titleText = (TextView) view.findViewById(R.id.text_view_name_pattern_detail);
            titleText.setText(name);
        }

        progressText = (TextView) view.findViewById(R.id.text_view_pattern_download);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_pattern_download);

        downloadButton = view.findViewById(R.id.button_pattern_download);
        downloadButton.setOnClickListener(clickListener);

        progressContainer = view.findViewById(R.id.pattern_detail_progress_container);

        view.findViewById(R.id.button_pattern_detail_back).setOnClickListener(clickListener);
        return view;
    }

    /**
     * One listener serves both the download and the back button, told apart by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.button_pattern_download) {
                if (canDownload) {
                    downloadPattern(context, zipUrl, "");
                }
                else {
                    popToPatternList();
                }
            }
            else if (id == R.id.button_pattern_detail_back) {
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * Pops at most two back stack entries, or all of them when there are fewer. For example, three
     * entries give two pops and one entry gives one pop. executePendingTransactions runs first so
     * the count includes commits that are still queued.
     */
    void popToPatternList() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.executePendingTransactions();

        final int count = fm.getBackStackEntryCount();
        int popCount = count;
        if (count > 2) popCount = 2;

        for (int i = 0; i < popCount; ++i) {
            fm.popBackStack();
        }
    }

    public void downloadPattern(Context c, final String url, String subDir) {

        downloadButton.setVisibility(View.INVISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        if (c == null) return;

        // Takes everything after the last slash, so a/b/flowers.zip gives flowers.zip. A URL with
        // no slash yields the whole string, since lastIndexOf returns -1 and the substring then
        // starts at 0.
        final String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
        File file = getPatternFile(fileName, c, subDir);
        if (file == null) {
            return;
        }
        File parent = file.getParentFile();

        // Nothing is downloaded unless the pattern directory exists; getPatternDir tries to create
        // it with mkdir.
        if (parent.isDirectory()) {
            // Start async downloading file
            HttpHelper.get(url, null, new FileAsyncHttpResponseHandler(file) {

                @Override
                public void onProgress(int bytesWritten, int totalSize) {

                    // Computing in float avoids the int overflow that bytesWritten * 100 would hit
                    // above about 21 MB; for example, 512 of 2048 bytes gives 25. A totalSize of
                    // zero or less means the length is unknown, and the bar is then left
                    // unchanged.
                    float progress = bytesWritten;
                    float total = totalSize;
                    if (totalSize > 0) {
                        int progressPercent = (int) (progress * 100f / total);
                        progressBar.setProgress(progressPercent);
                        progressText.setText(progressPercent + "%");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, Throwable throwable, File file) {
                    downloadButton.setVisibility(View.VISIBLE);
                    progressContainer.setVisibility(View.INVISIBLE);
                    // Allows the button to start a new download after a failed one.
                    canDownload = true;
                }

                @Override
                public void onSuccess(int statusCode, Header[] header, File file) {

                    // extract file to same directory
                    String path = file.getAbsolutePath();
                    // Keeps the directory part including its trailing separator, so
                    // /x/pattern/flowers.zip becomes /x/pattern/. extractZip can then append the
                    // file name and entry names directly.
                    int end = path.lastIndexOf(File.separator);

                    path = path.substring(0, end+1);
                    String icon = extractZip(path, fileName);
                    if (icon == null) { // extraction failed: the pattern can be downloaded again
                        // Reuses the failure handler to put the button back in its download state;
                        // the throwable passed here is null.
                        onFailure(statusCode, header, null, file);
                        return;
                    }

                    if (listener != null) {
                        listener.onPatternDownloaded(icon);
                    }
                    // Gives the button its downloaded look; together with canDownload false, the
                    // next click pops back to the pattern list.
                    downloadButton.setBackgroundResource(R.drawable.selector_pattern_downloaded);
                    downloadButton.setVisibility(View.VISIBLE);
                    progressContainer.setVisibility(View.INVISIBLE);
                    canDownload = false;

                }
            });
        }
    }

    /**
     * Unpacks the zip at path + name into path, one entry at a time. It returns the path of the
     * last entry whose name contains "icon", or null if no entry does or reading fails. The caller
     * treats null as a failed extraction, so an archive without an icon entry counts as a failure.
     * Directory entries are created with mkdirs, and file entries are copied in 1024-byte chunks.
     * A file entry whose parent directory does not exist yet makes FileOutputStream throw, which
     * ends the whole extraction with null.
     */
    private String extractZip(String path, String name) {
        int BUFFER = 1024;

        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(path + name)))) {

            String icon = null;

            ZipEntry zipEntry;
            int size;
            byte[] buffer = new byte[BUFFER];
            // The canonical form resolves ".." and symbolic links, so the prefix test below
            // compares real locations. The added separator keeps a sibling such as pattern2 from
            // matching pattern.
            String targetDir = new File(path).getCanonicalPath() + File.separator;

            while ((zipEntry = zis.getNextEntry()) != null) {

                String entryName = zipEntry.getName();

                // skip entries that would be written outside the target directory
                if (!new File(path + entryName).getCanonicalPath().startsWith(targetDir)) {
                    continue;
                }

                // This test runs before the directory check, so a directory entry with "icon" in
                // its name can also become the result.
                if (entryName.contains("icon")) {
                    icon = path + entryName;
                }

                if (zipEntry.isDirectory()) {

                    File dirZip = new File(path + entryName);
                    dirZip.mkdirs();
                    continue;

                } else {
                    try (FileOutputStream fout = new FileOutputStream(path + entryName)) {
                        // read returns -1 at the end of the current entry, not the end of the
                        // archive, so each loop copies exactly one entry.
                        while ((size = zis.read(buffer)) != -1) {
                            fout.write(buffer, 0, size);
                        }
                    }
                    zis.closeEntry();

                }
            }

            return icon;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Returns the file with the given name inside the pattern directory
    public static File getPatternFile(String fileName, final Context context, String subDir) {

        if (context == null)
            return null;

        File dir = getPatternDir(context, subDir);
        // getPatternDir returns null only for a null context or when both the files dir and the
        // package lookup fail.
        if (dir == null) {
            return null;
        }
        return new File(dir, fileName);
    }

    /**
     * Uses the app files directory plus "/pattern/" + subDir, falling back to the package data dir;
     * mkdir creates only the last level, so parents must exist.
     */
    public static File getPatternDir(final Context context, String subDir) {

        if (context == null) return null;


        // Only when getFilesDir returns null is the path built from the package's data directory
        // instead.
        File dir = context.getFilesDir();
        if (dir == null) {
            String path = getAppFilesDir(context);
            if (path != null) {
                dir = new File(path + "/pattern/" + subDir);
                dir.mkdir();
            }
            // In the fallback branch the result is null when the package lookup also fails.
            return dir;
        } else {
            // File normalizes the path, so with an empty subDir the result is <files>/pattern with
            // no trailing separator.
            dir = new File(dir.getAbsolutePath() + "/pattern/" + subDir);
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Builds <dataDir>/files from the package's ApplicationInfo; any exception from the lookup
     * yields null.
     */
    public static String getAppFilesDir(final Context context) {
        String dir;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), // get package name from Context
                    0);
            ApplicationInfo ai = pi.applicationInfo;

            dir = ai.dataDir + "/files";
        }
        catch (Exception e) {
            dir = null;
        }
        return dir;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
        // Restores the bound pattern only when the fragment is recreated. The adapter is normally
        // still null at this point, so onCreateView later builds it from the restored urls.
        if (savedInstanceState != null) {
            zipUrl = savedInstanceState.getString("zipUrl");
            name = savedInstanceState.getString("name");
            urls = savedInstanceState.getStringArray("urlList");
            imageUrl = savedInstanceState.getString("imageUrl");

            if (detailAdapter != null && urls != null) detailAdapter.setUrls(urls);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the same four keys that onCreate reads back. The listener is not saved, so a
        // recreated fragment has none until bindPattern or setListener is called again.
        savedInstanceState.putString("zipUrl", zipUrl);
        savedInstanceState.putString("name", name);
        savedInstanceState.putStringArray("urlList", urls);
        savedInstanceState.putString("imageUrl", imageUrl);

    }
}
