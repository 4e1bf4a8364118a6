package com.mivorio.dev805384.app930949;

import android.os.Build;

public final class DeviceCheck {

    private DeviceCheck() {
    }

    /** True on Barnes &amp; Noble's Nook devices. */
    public static boolean isNook() {
        // Any letter case; either the manufacturer or the brand alone is enough.
        return "BarnesAndNoble".equalsIgnoreCase(Build.MANUFACTURER)
                || "NOOK".equalsIgnoreCase(Build.BRAND);
    }

    /** True where the platform has the SET_WALLPAPER activity action (API 5 onwards). */
    public static boolean supportsSetWallpaperIntent() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }
}
