/*
 * A ViewPager with one extra package-visible field, pendingItem, that gallery code sets and
 * clears. Both constructors only pass through; the two-argument one is the one used when the pager
 * is inflated from XML.
 */
package com.zaltetec.wallpaper.word.art.wallpapers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The galleries' pager; they clear pendingItem when a page is selected. */
public class PhotoViewPager extends ViewPager {
  Object pendingItem;

  public PhotoViewPager(Context context) {
    super(context);
  }

  public PhotoViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
