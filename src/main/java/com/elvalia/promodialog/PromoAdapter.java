/*
 * Shows a list of promoted apps in a RecyclerView: each row is inflated once, filled with the
 * app's icon and title, and opens that app or its store listing when tapped. The RecyclerView
 * callbacks onCreateViewHolder and onBindViewHolder hand off to createPromoViewHolder and bind.
 * The list and context given to the constructor are read on every bind and every click, so
 * positions the RecyclerView reports must stay valid indexes into that list.
 */
package com.elvalia.promodialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.imagesavelib.AppInfo;
import com.elvalia.imagesavelib.LibResources;

import java.util.Collections;
import java.util.List;

public class PromoAdapter extends RecyclerView.Adapter {

    /**
     * Starts as an empty list, but the constructor replaces it with the caller's list, which is
     * kept by reference and not copied.
     */
    List<PromoApp> items = Collections.emptyList();
    Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder this adapter creates comes from createPromoViewHolder, so this cast holds.
        bind((PromoViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createPromoViewHolder(viewGroup, viewType);
    }

    public PromoAdapter(List<PromoApp> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public PromoViewHolder createPromoViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the RecyclerView adds the row to its parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(LibResources.Layouts.promo_recycler_item, parent, false);
        final PromoViewHolder holder = new PromoViewHolder(v);
        // The listener is attached once per holder and reads holder.getAdapterPosition() at click
        // time, so a recycled view opens the app it currently shows, not the one it was first
        // bound to.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = items.get(holder.getAdapterPosition()).packageName;
                try {
                    // Launch the app if installed, otherwise open its store page
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    // getLaunchIntentForPackage returns null when the package has no launchable
                    // activity on the device, which is when the market details link is built
                    // instead, with the AppInfo suffix appended after the id.
                    if (intent == null) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + packageName + AppInfo.getMarketUrlSuffix(context)));
                    }
                    context.startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        return holder;
    }

    public void bind(PromoViewHolder holder, int position) {
        // The icon is set from a drawable resource id and the title as plain text, both taken from
        // the item at this position.
        holder.image.setImageResource(items.get(position).iconRes);
        holder.text.setText(items.get(position).title);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
