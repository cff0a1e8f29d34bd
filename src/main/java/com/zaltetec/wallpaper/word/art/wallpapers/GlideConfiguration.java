package com.zaltetec.wallpaper.word.art.wallpapers;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {
  @Override
  public final void a(f_2 builder) {
  	// ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 image takes about 8.3 MB.
  	builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
  }
}
