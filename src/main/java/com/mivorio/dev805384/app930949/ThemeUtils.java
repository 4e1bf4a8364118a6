package com.mivorio.dev805384.app930949;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * Returns the colour that the context's theme gives the attribute, or 0 when it gives none.
     */
    public static int getColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // References are followed, so an attribute pointing at a colour resource gives the colour
        // itself. 0 is also transparent black, so callers cannot tell that colour from no colour.
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.data;
        }
        return 0;
    }
}
