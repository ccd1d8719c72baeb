/*
 * Compares Build.MANUFACTURER with one name, ignoring case, so a manufacturer string that differs
 * only in case still counts as unsupported.
 */
package com.mivorio.dev430081.app397289;

import android.os.Build;

/** Tells whether this device takes a wallpaper at all. */
public class WallpaperCapability {
    /** True on the Amazon devices, whose launcher shows no wallpaper. */
    public static boolean isUnsupported() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
