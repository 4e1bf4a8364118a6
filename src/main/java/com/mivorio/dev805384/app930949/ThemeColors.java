package com.mivorio.dev805384.app930949;

/**
 * Colours shared by the whole app.
 */
public final class ThemeColors {

    /** The colour of list items; 0 means none, and each list uses its theme's colour. */
    public static int listColor = 0;

    /**
     * Never instantiated. listColor is one value for the whole process, shared by every screen.
     */
    private ThemeColors() {
    }
}
