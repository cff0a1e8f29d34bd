// Stand-in for the ad service, which is not rebuilt here: it serves no ads.
package com.zaltetec.wallpaper.word.art.wallpapers;

import android.app.Activity;

/** The per-activity ad helper that the galleries hand to each page. */
public final class ContentHelper {
  private ContentHelper() {
  }

  public static ContentHelper create(Activity activity) {
    return new ContentHelper();
  }
}
