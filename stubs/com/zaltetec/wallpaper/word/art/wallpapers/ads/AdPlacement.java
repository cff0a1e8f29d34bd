// Stand-in for the ad service, which is not rebuilt here: it serves no ads.
package com.zaltetec.wallpaper.word.art.wallpapers.ads;

public enum AdPlacement {
  CONTENT, DETAIL
}
