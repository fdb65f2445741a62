/*
 * Builds a vertical RecyclerView over the pattern list its host supplies and turns taps into
 * detail screens. The host is expected to call setListener and setPatterns before the view is
 * created, since onCreateView hands the current list to the adapter. The adapter reports a tapped
 * row by position, and openDetail looks that position up in the same list. openDetail then passes
 * the pattern and the host's listener to a new detail fragment.
 */
package com.elvalia.pattern;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing the online patterns its host gives it; a tap opens that pattern's detail screen
 * in the same container.
 */
public class PatternOnlineFragment extends Fragment {

    /**
     * This fragment never calls these callbacks itself; openDetail passes the listener to each
     * detail screen it opens.
     */
    public interface PatternListener {
        public void onPatternDownloaded(String iconPath);
        public void onPatternDeleted(String path);
    }

    PatternListener listener;
    List<PatternItem> patterns = new ArrayList<PatternItem>();

    public void setListener(PatternListener listener) {
        this.listener = listener;
    }

    /**
     * The list reference is read in onCreateView, so a list set here must be in place before the
     * view is created.
     */
    public void setPatterns(List<PatternItem> patterns) {
        this.patterns = patterns;
    }

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private PatternOnlineAdapter adapter;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pattern_online, container, false);
        context = view.getContext();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_pattern_online);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PatternOnlineAdapter(context, patterns);
        adapter.setListener(new PatternOnlineAdapter.PatternClickListener() {
            @Override
            public void onPatternClick(int position) {
                // The adapter was built over this same list, so the position it reports is an
                // index into it.
                openDetail(patterns.get(position));
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Replaces this screen with the detail and adds it to the back stack, so back returns to the
     * list.
     */
    void openDetail(PatternItem pattern) {
        PatternDetailFragment detail = new PatternDetailFragment();
        detail.bindPattern(pattern, listener);
        // getId() is the id of the container this fragment was placed in, so the detail takes
        // exactly this fragment's place.
        getActivity().getSupportFragmentManager().beginTransaction()
            .replace(getId(), detail)
            .addToBackStack(null)
            .commit();
    }
}
