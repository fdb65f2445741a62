package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for recyclerview-v7's GridLayoutManager, which no registry here serves: spanCount
 * columns of the stand-in RecyclerView's grid.
 */
public class GridLayoutManager extends LinearLayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // No check here; the real class throws IllegalArgumentException for a span count below 1.
        columns = spanCount;
    }
}
