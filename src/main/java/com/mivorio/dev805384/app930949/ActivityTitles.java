package com.mivorio.dev805384.app930949;

import android.content.Context;

public final class ActivityTitles {

    private ActivityTitles() {
    }

    /**
     * Returns the title of the screen at the index of activity_000_classes; an empty title for -1.
     */
    public static String getTitle(Context context, int index) {
        if (index < 0) {
            return "";
        }
        // Any negative index gives the empty title; an index past the array's end throws.
        return context.getResources().getStringArray(R.array.activity_000_titles)[index];
    }
}
