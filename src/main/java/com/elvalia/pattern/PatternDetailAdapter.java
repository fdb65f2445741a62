/*
 * Fills a grid with images that Picasso loads from the pattern's URL array, one cell per URL.
 * setUrls swaps in a new array and refreshes every cell. getItemCount reads the array's length, so
 * the array must be non-null by the time the RecyclerView asks for a count.
 */
package com.elvalia.pattern;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvalia.lib.R;
import com.squareup.picasso.Picasso;

public class PatternDetailAdapter extends RecyclerView.Adapter {

    String[] urls;
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((PatternDetailViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public PatternDetailAdapter(Context context, String[] urls) {
        inflater = LayoutInflater.from(context);
        this.urls = urls;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
        notifyDataSetChanged();
    }

    public PatternDetailViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.pattern_detail_grid_cell, parent, false);
        return new PatternDetailViewHolder(view);
    }

    /**
     * Each URL is parsed into a Uri and handed to Picasso. Picasso loads it asynchronously and
     * replaces any earlier request for the same ImageView, so a recycled cell ends up with its new
     * image.
     */
    public void bindImage(PatternDetailViewHolder holder, int position) {
        Uri imageUri = Uri.parse(urls[position]);
        Picasso.with(holder.image.getContext()).load(imageUri).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return urls.length;
    }

    class PatternDetailViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public PatternDetailViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.pattern_detail_grid_image_view);
        }
    }
}
