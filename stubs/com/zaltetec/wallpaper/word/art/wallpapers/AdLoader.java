// Stand-in for the ad service, which is not rebuilt here: it serves no ads.
package com.zaltetec.wallpaper.word.art.wallpapers;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltetec.wallpaper.word.art.wallpapers.ads.AdPlacement;

public final class AdLoader {
  private AdLoader() {
  }

  /** Serves no ad: the slot stays empty and hidden. */
  public static void loadAd(Activity activity, LinearLayout layout, AdPlacement placement) {
    if (layout != null) {
      layout.setVisibility(View.GONE);
    }
  }
}
