/*
 * Both checks test the same SDK bound and so always agree; openDeviceHandler sends
 * ACTION_SET_WALLPAPER through a chooser.
 */
package com.mivorio.dev430081.app397289;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/** Device rules for setting a wallpaper where WallpaperManager is missing (before API 5). */
public class WallpaperSetter {
    public static boolean requiresChooser() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }

    public static boolean hasDeviceHandler() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }

    /** Opens the device's own wallpaper screen. */
    public static void openDeviceHandler(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
        // The chooser lets the user pick among wallpaper apps and takes its title from
        // set_as_chooser_title.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.set_as_chooser_title)));
    }
}
