/*
 * Holds what an entry row shows, filled through its Builder; the fields are package-private so the
 * binder in this package reads them directly.
 */
package com.mivorio.dev805384.app930949;

import android.content.Context;

import com.bumptech.glide.load.Key;

import java.util.Date;

/**
 * A feed entry's row.
 */
public class EntryListItem extends ListItem {
    /**
     * A CharSequence, so a styled title keeps its spans.
     */
    CharSequence title;
    String summary;
    Date date;
    /**
     * The thumbnail fields are what EntryItemViewBinder shows; a null or empty URL shows only the
     * placeholder resource.
     */
    String thumbnailUrl;
    Key thumbnailKey;
    int thumbnailPlaceholderResId;
    /**
     * The image fields and the two style fields are stored here, but EntryItemViewBinder does not
     * read them.
     */
    String imageUrl;
    Key imageKey;
    int imagePlaceholderResId;
    String imageStyle;
    int displayStyle;

    /**
     * Each setter writes straight into one item and returns this for chaining; build returns that
     * same item, so setters called after build, or a second build, change and share one object.
     */
    public static class Builder {
        private final EntryListItem item = new EntryListItem();

        public Builder setTitle(CharSequence title) {
            item.title = title;
            return this;
        }

        public Builder setSummary(String summary) {
            item.summary = summary;
            return this;
        }

        public Builder setDate(Date date) {
            item.date = date;
            return this;
        }

        public Builder setThumbnail(String url, Key key, int placeholderResId) {
            item.thumbnailUrl = url;
            item.thumbnailKey = key;
            item.thumbnailPlaceholderResId = placeholderResId;
            return this;
        }

        public Builder setImage(String url, Key key, int placeholderResId) {
            item.imageUrl = url;
            item.imageKey = key;
            item.imagePlaceholderResId = placeholderResId;
            return this;
        }

        /**
         * Item layout, context, position, colour and the two listeners are fields inherited from
         * ListItem.
         */
        public Builder setItemLayout(int itemLayout) {
            item.itemLayout = itemLayout;
            return this;
        }

        public Builder setImageStyle(String imageStyle) {
            item.imageStyle = imageStyle;
            return this;
        }

        public Builder setDisplayStyle(int displayStyle) {
            item.displayStyle = displayStyle;
            return this;
        }

        public Builder setContext(Context context) {
            item.context = context;
            return this;
        }

        public Builder setPosition(int position) {
            item.position = position;
            return this;
        }

        public Builder setOnItemClickListener(OnItemViewClickListener listener) {
            item.onItemClickListener = listener;
            return this;
        }

        public Builder setOnItemLongClickListener(OnItemViewLongClickListener listener) {
            item.onItemLongClickListener = listener;
            return this;
        }

        public Builder setColor(int color) {
            item.color = color;
            return this;
        }

        public EntryListItem build() {
            return item;
        }
    }
}
