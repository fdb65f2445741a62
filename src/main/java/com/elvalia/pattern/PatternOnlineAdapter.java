/*
 * Lists online patterns as thumbnails that Picasso loads from each item's imageUrl, with a
 * placeholder drawable shown until the image arrives. The list is held by reference and replaced
 * through setPatterns, which refreshes all rows. Tapping a row passes its adapter position to the
 * PatternClickListener. That listener must be set before any tap, because the holder calls it
 * without a null check.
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

import java.util.Collections;
import java.util.List;

public class PatternOnlineAdapter extends RecyclerView.Adapter {

    public interface PatternClickListener {
        public void onPatternClick(int position);
    }

    PatternClickListener listener;

    public void setListener(PatternClickListener listener) {
        this.listener = listener;
    }

    List<PatternItem> patterns = Collections.emptyList();
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPattern((PatternOnlineViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public PatternOnlineAdapter (Context context, List<PatternItem> patterns) {
        inflater = LayoutInflater.from(context);
        this.patterns = patterns;
    }

    public void setPatterns(List<PatternItem> patterns) {
        this.patterns = patterns;
        notifyDataSetChanged();
    }

    public PatternOnlineViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.pattern_online_row_layout, parent, false);
        return new PatternOnlineViewHolder(view);
    }

    public void bindPattern(PatternOnlineViewHolder holder, int position) {

        // Picasso replaces any earlier request for the same ImageView, so a recycled row does not
        // keep the previous item's image.
        Uri imageUri = Uri.parse(patterns.get(position).imageUrl);

        Picasso.with(holder.thumbnail.getContext())
            .load(imageUri)
            .placeholder(R.drawable.pattern_place_holder)
            .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return patterns.size();
    }

    class PatternOnlineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;

        public PatternOnlineViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.pattern_online_image_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position may be RecyclerView.NO_POSITION (-1) during a layout change; it is
            // passed on unchanged.
            int pos = getAdapterPosition();
            listener.onPatternClick(pos);
        }
    }
}
