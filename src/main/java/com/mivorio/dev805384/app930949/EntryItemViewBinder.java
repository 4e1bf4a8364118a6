/*
 * Fills a row's views from an entry item and wires its clicks; the item must be an EntryListItem,
 * or the cast throws.
 */
package com.mivorio.dev805384.app930949;

import android.text.format.DateFormat;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * Shows an {@link EntryListItem} in a row: title, summary (hidden when there is none), date and
 * thumbnail, and hands the row's clicks to the item's listeners.
 */
public class EntryItemViewBinder {

    public void bind(final ItemViewHolder holder, ListItem listItem) {
        final EntryListItem item = (EntryListItem) listItem;
        holder.title.setText(item.title);
        holder.summary.setText(item.summary);
        holder.summary.setVisibility(item.summary == null ? View.GONE : View.VISIBLE);
        holder.date.setText(item.date == null ? "" : DateFormat.getMediumDateFormat(item.context).format(item.date));
        // A colour of 0 leaves the date's current text colour, which a recycled row may still have
        // from an earlier item.
        if (item.color != 0) {
            holder.date.setTextColor(item.color);
        }

        if (item.thumbnailUrl == null || item.thumbnailUrl.equals("")) {
            // Clearing cancels any load still running for this recycled view, so an earlier row's
            // picture cannot land over the placeholder.
            Glide.clear(holder.thumbnail);
            holder.thumbnail.setImageResource(item.thumbnailPlaceholderResId);
        } else {
            // The signature joins the URL in Glide's cache key, so a new key makes Glide fetch
            // again for the same URL.
            Glide.with(item.context)
                    .load(item.thumbnailUrl)
                    .signature(item.thumbnailKey)
                    .placeholder(item.thumbnailPlaceholderResId)
                    .error(item.thumbnailPlaceholderResId)
                    .into(holder.thumbnail);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.onItemClickListener.onItemClick(holder);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return item.onItemLongClickListener.onItemLongClick(holder);
            }
        });
    }
}
