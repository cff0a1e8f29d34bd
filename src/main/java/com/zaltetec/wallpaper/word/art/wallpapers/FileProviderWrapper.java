package com.zaltetec.wallpaper.word.art.wallpapers;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/** The content Uri of a file under the manifest's FileProvider. */
final class FileProviderWrapper {
  private FileProviderWrapper() {
  }

  static Uri getUriForFile(Context context, String authority, File file) {
    return FileProvider.getUriForFile(context, authority, file);
  }
}
