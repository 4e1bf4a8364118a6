package com.mivorio.dev805384.app930949;

import android.content.Context;

/**
 * What a row shows and how it answers clicks, as an adapter builds it for one position.
 */
public class ListItem {
    Context context;
    int position;
    int itemLayout;
    /**
     * The binder treats 0 as keeping the date's current colour.
     */
    int color;
    OnItemViewClickListener onItemClickListener;
    OnItemViewLongClickListener onItemLongClickListener;
}
