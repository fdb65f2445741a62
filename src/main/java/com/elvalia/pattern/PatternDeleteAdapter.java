/*
 * Shows one row per downloaded pattern folder, with a thumbnail read from that folder's files and
 * a delete button. The owner passes a list of folder paths, and setPaths swaps in a new list and
 * refreshes every row. A click on a row's delete button reports the row's adapter position to the
 * DeleteClickListener set through setOnDeleteListener. That listener must be set before the first
 * click, since the holder calls it without a null check.
 */
package com.elvalia.pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvalia.lib.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class PatternDeleteAdapter extends RecyclerView.Adapter {

    /**
     * Implemented by the hosting screen to react to a delete request; the position indexes the
     * adapter's current paths list.
     */
    public interface DeleteClickListener {
        public void onDelete(int position);
    }

    DeleteClickListener listener;
    /**
     * The constructor and setPaths assign the caller's list itself rather than a copy, so later
     * in-place changes the owner makes to that list object show up here after a refresh.
     */
    List<String> paths = Collections.emptyList();
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindThumbnail((PatternDeleteViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public void setOnDeleteListener(DeleteClickListener listener) {
        this.listener = listener;
    }

    public PatternDeleteAdapter(Context context, List<String> paths) {
        inflater = LayoutInflater.from(context);
        this.paths = paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    public PatternDeleteViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.pattern_delete_row_layout, parent, false);
        return new PatternDeleteViewHolder(view);
    }

    /**
     * Lists the folder at paths[position] and decodes each file whose absolute path contains
     * "preview" or "icon" into the row image. When several files match, the last one in listFiles
     * order is shown, because each decode replaces the previous bitmap. A missing, empty or
     * unreadable folder leaves the image as the recycled view already had it.
     */
    public void bindThumbnail(PatternDeleteViewHolder holder, int position) {
        String path = paths.get(position);

        File patternFolder = new File(path);
        File[] files = patternFolder.listFiles();

        if (files != null && files.length > 0) {

            for (File file : files) {
                String filePath = file.getAbsolutePath();
                if (filePath.contains("preview")) {
                    Bitmap preview = BitmapFactory.decodeFile(filePath);
                    holder.image.setImageBitmap(preview);
                }
                else if (filePath.contains("icon")) {
                    Bitmap icon = BitmapFactory.decodeFile(filePath);
                    holder.image.setImageBitmap(icon);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    class PatternDeleteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        ImageView deleteButton;

        public PatternDeleteViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.pattern_delete_image_view);
            deleteButton = (ImageView) itemView.findViewById(R.id.pattern_delete_row_button);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // During a layout change getAdapterPosition can return RecyclerView.NO_POSITION (-1);
            // the value is passed on unchanged.
            int pos = getAdapterPosition();
            PatternDeleteAdapter.this.listener.onDelete(pos);
        }
    }
}
