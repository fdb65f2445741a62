/*
 * Caches the image and text views of one promo row, so binding does not search the view tree each
 * time.
 */
package com.elvalia.promodialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalia.imagesavelib.LibResources;

public class PromoViewHolder extends RecyclerView.ViewHolder {

    ImageView image;
    TextView text;

    public PromoViewHolder(View itemView) {
        super(itemView);
        // Both ids must exist in the inflated row layout; otherwise the field stays null and
        // binding the row fails.
        image = (ImageView) itemView.findViewById(LibResources.Ids.promo_square_image);
        text = (TextView) itemView.findViewById(LibResources.Ids.promo_square_text);
    }
}
