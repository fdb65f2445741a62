package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for recyclerview-v7's LinearLayoutManager, which no registry here serves: a vertical
 * list, that is one column of the stand-in RecyclerView's grid.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
