/*
 * Binds a list of GalleryItem entries to grid cells and fills each cell's image on a background
 * AsyncTask. getView inflates or reuses a cell, keeps its child views in a ViewHolder tag, then
 * shows either a title and image count or, for items without a path, a selected-count badge.
 * loadImage puts an AsyncDrawable into the ImageView that holds the placeholder bitmap and a weak
 * link to its task, so a later call for the same view can find and cancel the older task. A
 * finished task sets its bitmap only if the view's drawable still points back to it.
 */
package com.elvalia.gallerylib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalia.photolib.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class GalleryAdapter extends BaseAdapter{
    private static final String TAG = "d";
    Bitmap placeholderBitmap;
    Context context;
    List<GalleryItem> items;
    LayoutInflater inflater;
    GridView gridView;
    /**
     * Format string for the image count; getView falls back to "%d" when it is null.
     */
    String countFormat = null;

    public GalleryAdapter(Context context, List<GalleryItem> items, GridView gridView) {
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;
        // Decoded once here and shared by every AsyncDrawable, so each cell shows it while its
        // image loads.
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        this.context = context;
        countFormat = context.getString(R.string.gallery_photos);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id handed to loadImage and compared by
        // cancelPotentialWork.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;


        ViewHolder holder;

        // The findViewById lookups run only when a cell is first inflated; recycled cells get
        // their holder back from the tag.
        if(convertView == null) {
            view = inflater.inflate(R.layout.grid_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView)view.findViewById(R.id.textView_path);
            holder.countView = (TextView)view.findViewById(R.id.textViewCount);
            holder.imageView = (ImageView) view.findViewById(R.id.imageView);
            holder.containerView = view.findViewById(R.id.grid_item_text_container);
            holder.selectedCountView = (TextView)view.findViewById(R.id.textViewSelectedItemCount);
            view.setTag(holder);
        }else {

            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        String path = items.get(position).getPath();

        // An item with a null or empty path hides the title and count container and shows only the
        // selected-count badge. For example, selectedCount 3 shows "3", while 0 hides the badge as
        // INVISIBLE, so it keeps its layout space.
        if(path == null || path.length() == 0){
            if(holder.containerView.getVisibility() == View.VISIBLE) {
                holder.containerView.setVisibility(View.GONE);
            }

            int selectedCount = items.get(position).selectedCount;
            if(selectedCount > 0){
                holder.selectedCountView.setText("" + items.get(position).selectedCount);
                if(holder.selectedCountView.getVisibility() == View.INVISIBLE) {
                    holder.selectedCountView.setVisibility(View.VISIBLE);
                }

            }else{
                if(holder.selectedCountView.getVisibility() == View.VISIBLE) {
                    holder.selectedCountView.setVisibility(View.INVISIBLE);
                }
            }
        }else{
            // A recycled cell may come from the empty-path branch with its container gone, so the
            // container is shown again and the badge hidden.
            if(holder.containerView.getVisibility() == View.GONE) {
                holder.containerView.setVisibility(View.VISIBLE);
            }
            holder.titleView.setText(items.get(position).getPath());
            if(countFormat == null){
                countFormat = "%d";
            }
            holder.countView.setText(String.format(countFormat, items.get(position).imageCount));
            if(holder.selectedCountView.getVisibility() == View.VISIBLE) {
                holder.selectedCountView.setVisibility(View.INVISIBLE);
            }
        }

        // Runs for both branches, so a recycled cell never keeps the previous item's image.
        loadImage(position, holder.imageView, items.get(position));

        return view;
    }

    public void loadImage(long id, ImageView imageView,GalleryItem item) {

        // A new task starts only when the view is not already loading this same id.
        if (cancelPotentialWork(id, imageView)) {
            final ImageLoadTask task = new ImageLoadTask(imageView,item);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(context.getResources(), placeholderBitmap, task);
            // The drawable is set before execute, so the finished task can check that the view
            // still carries its own task.
            imageView.setImageDrawable(asyncDrawable);
            task.execute(id);
        }
    }

    /**
     * Returns false when the view's current task already has this id, telling the caller to skip
     * duplicate work; otherwise any older task is cancelled with interruption allowed.
     */
    public static boolean cancelPotentialWork(long id, ImageView imageView) {
        final ImageLoadTask imageLoadTask = getBitmapWorkerTask(imageView);

        if (imageLoadTask != null) {
            final long taskItemId = imageLoadTask.itemId;
            // If taskItemId is not yet set or it differs from the new data
            if (taskItemId == 0 || taskItemId != id) {
                // Cancel previous task
                imageLoadTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * Only an AsyncDrawable carries a task. Null comes back for a null view, for any other
     * drawable (such as a finished bitmap) or for a task that has been garbage collected.
     */
    private static ImageLoadTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getWorkerTask();
            }
        }
        return null;
    }

    class ImageLoadTask extends AsyncTask<Long, Void, Bitmap>{
        /**
         * Weak, so a pending task does not keep a view alive after it leaves the grid.
         */
        private final WeakReference<ImageView> imageViewRef;
        private GalleryItem item;
        /**
         * Set on the background thread in loadBitmap and stays 0 until then.
         */
        private long itemId = 0;

        public ImageLoadTask(ImageView imageView,GalleryItem item) {

            imageViewRef = new WeakReference<ImageView>(imageView);
            this.item = item;
        }

        @Override
        protected Bitmap doInBackground(Long... id) {
            return loadBitmap(id);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }

        protected Bitmap loadBitmap(Long... id) {
            // Recorded before the bitmap is fetched, so cancelPotentialWork can compare ids while
            // the load runs.
            itemId = id[0];

            return item.getBitmap();

        }

        protected void showBitmap(Bitmap bitmap) {

            // A cancelled task drops its result, so nothing is shown.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewRef != null && bitmap != null && !bitmap.isRecycled()) {
                final ImageView imageView = imageViewRef.get();
                final ImageLoadTask bitmapWorkerTask =
                        getBitmapWorkerTask(imageView);
                // If the view was rebound to another item, its drawable now references a newer
                // task, and this stale bitmap is discarded.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Placeholder that also links an ImageView to its loader; the weak reference keeps the
     * drawable from holding the task alive.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ImageLoadTask> workerTaskRef;

        public AsyncDrawable(Resources resources, Bitmap bitmap, ImageLoadTask bitmapWorkerTask) {
            super(resources, bitmap);

            workerTaskRef = new WeakReference<ImageLoadTask>(bitmapWorkerTask);
        }

        public ImageLoadTask getWorkerTask() {
            return workerTaskRef.get();
        }
    }

    /**
     * Caches one grid cell's child views; it is stored as the cell's tag.
     */
    static class ViewHolder {
        TextView titleView;
        TextView countView;
        TextView selectedCountView;
        ImageView imageView;
        View containerView;
    }

}
