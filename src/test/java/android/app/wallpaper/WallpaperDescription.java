package android.app.wallpaper;

/**
 * An Android 16 class that Robolectric 4.18.1's WallpaperManager shadow names even at SDK 35,
 * whose android-all lacks it: without it WallpaperManager fails to load in the tests.
 */
public final class WallpaperDescription {
}
