package com.mivorio.dev805384.app930949;

/**
 * Called when a row is long clicked; returns whether the long click was handled.
 */
public interface OnItemViewLongClickListener {
    boolean onItemLongClick(ItemViewHolder holder);
}
