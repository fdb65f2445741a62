/*
 * Lets the user delete downloaded patterns. The shared PatternSelection.paths list holds folder
 * names, and loadPaths turns each into a full path under the pattern directory for the adapter to
 * show. A delete click opens a confirmation dialog. On yes, the folder is deleted from disk, its
 * name is removed from the shared list, the full paths are rebuilt and the adapter refreshed, and
 * the PatternListener is told the deleted path. The shared list is saved to and restored from the
 * instance state bundle under "sdList".
 */
package com.elvalia.pattern;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.lib.R;

import java.io.File;
import java.util.ArrayList;

public class PatternDeleteFragment extends Fragment {

    /**
     * Must be set through setListener before a deletion is confirmed, because the dialog calls it
     * without a null check.
     */
    PatternOnlineFragment.PatternListener listener;

    public void setListener(PatternOnlineFragment.PatternListener listener) {
        this.listener = listener;
    }

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private PatternDeleteAdapter adapter;
    /**
     * The adapter is given this same list object, and loadPaths clears and refills it in place, so
     * the adapter's data follows it.
     */
    private ArrayList<String> paths = new ArrayList<String>();
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pattern_delete, container, false);
        context = view.getContext();

        // initialize and set the recycler view
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Paths are loaded before the adapter is built because the adapter takes this list as its
        // data.
        loadPaths();
        adapter = new PatternDeleteAdapter(context, paths);
        adapter.setOnDeleteListener(new PatternDeleteAdapter.DeleteClickListener() {
            @Override
            public void onDelete(int position) {
                // The clicked position is used twice: once to read the full path here, and later
                // to remove the matching name from PatternSelection.paths. This relies on
                // loadPaths building both lists in the same order.
                final String path = adapter.paths.get(position);
                showDeleteConfirm(path, position);
            }
        });

        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.button_pattern_online_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    // Populates the list with the full paths of the downloaded patterns
    void loadPaths() {
        paths.clear();
        if (PatternSelection.paths != null && PatternSelection.paths.size() > 0) {
            // construct the whole path first
            for (int i = 0; i < PatternSelection.paths.size(); ++i) {
                // getPatternDir with an empty sub-directory returns the pattern root, and File
                // drops the trailing separator. For example, a files dir of /data/app/files and a
                // name "flowers" give /data/app/files/pattern/flowers.
                paths.add(PatternDetailFragment.getPatternDir(getActivity(), "") + "/" + PatternSelection.paths.get(i));
            }
        }
    }

    private void showDeleteConfirm(final String path, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
            .setMessage(getString(R.string.save_image_lib_save_image_message))
            .setCancelable(true)
            .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    File folder = new File(path);
                    if (folder.exists()) {
                        // If the delete fails, the method returns before touching the list, the
                        // shared names or the listener. A folder that no longer exists on disk
                        // also skips every later step.
                        if (deleteRecursively(folder) == false) return;

                        // remove from the shared list, then rebuild the full paths
                        PatternSelection.paths.remove(position);

                        // loadPaths refills the list the adapter already holds, so setPaths passes
                        // back the same object and mostly serves to trigger a refresh.
                        loadPaths();
                        adapter.setPaths(paths);
                        adapter.notifyDataSetChanged();

                        listener.onPatternDeleted(path);
                    }
                }
            })
            .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .create()
            .show();
    }

    /**
     * Deletes children depth first because File.delete removes a directory only when it is empty.
     * The children's results are ignored, so only the final delete of the given file decides the
     * return value.
     */
    public static boolean deleteRecursively(File folder) {

        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            for (File child : files) {
                deleteRecursively(child);
            }
        }

        return folder.delete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onActivityCreated(savedInstanceState);

        // Runs only when the system recreates the fragment and replaces the shared list with the
        // saved one. Because this happens before onCreateView, loadPaths then reads the restored
        // names.
        if (savedInstanceState != null) {
            PatternSelection.paths = savedInstanceState.getStringArrayList("sdList");

        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the shared list of folder names, not this fragment's list of full paths.
        savedInstanceState.putStringArrayList("sdList", PatternSelection.paths);
    }
}
