/*
 * Finds a row's four views once, when the holder is created, so each bind reuses them.
 */
package com.mivorio.dev805384.app930949;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one list row.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    final TextView title;
    final TextView summary;
    final TextView date;
    final ImageView thumbnail;

    public ItemViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for an id the row layout lacks, so every row layout needs all
        // four ids.
        title = (TextView) itemView.findViewById(R.id.title);
        summary = (TextView) itemView.findViewById(R.id.summary);
        date = (TextView) itemView.findViewById(R.id.date);
        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
    }
}
