/*
 * Gives fixed answers for the galleries' wallpaper path: both flags always return false, and
 * launchFallback opens a chooser over the system's set-wallpaper action, titled from resources.
 */
package com.zaltetec.wallpaper.word.art.wallpapers;

import android.app.Activity;
import android.content.Intent;

/** The app's wallpaper settings. */
final class WallpaperCompat {
  private WallpaperCompat() {
  }

  /** False: below API 9 the asset is streamed straight to WallpaperManager. */
  static boolean prefersChooser() {
    return false;
  }

  /** False: when no app takes the "set as" chooser, the galleries set the asset themselves. */
  static boolean hasFallback() {
    return false;
  }

  /** Opens the system's wallpaper picker. */
  static void launchFallback(Activity activity) {
    activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), activity.getString(R.string.set_as_chooser_title)));
  }
}
