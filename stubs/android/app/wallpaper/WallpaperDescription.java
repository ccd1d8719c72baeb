/*
 * Host stand-in: an empty copy of Android 36's android.app.wallpaper.WallpaperDescription, which
 * Robolectric 4.18.1's WallpaperManager shadow names; without it WallpaperManager fails to load on
 * SDK 35. On the test class path only.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
