/*
 * Reports whether Build.MANUFACTURER matches, ignoring case, the one maker for which the galleries
 * drop their wallpaper entries.
 */
package com.zaltetec.wallpaper.word.art.wallpapers;

import android.os.Build;

final class DeviceCapabilities {
  private DeviceCapabilities() {
  }

  /** Amazon's launchers take no wallpaper from apps. */
  static boolean isWallpaperUnsupported() {
    return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
  }
}
