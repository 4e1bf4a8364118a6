package com.mivorio.dev805384.app930949;

/**
 * Called when a row is clicked.
 */
public interface OnItemViewClickListener {
    void onItemClick(ItemViewHolder holder);
}
