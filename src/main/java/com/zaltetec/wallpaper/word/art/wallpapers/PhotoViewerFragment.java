/*
 * Builds one page from its arguments: Glide loads the photo from the app's assets, and the title
 * and caption sit in a block that the gallery shows or hides through setCaptionsVisible. That
 * state lives in the arguments Bundle rather than in a field, so it is written even when no view
 * exists and is read back in onCreateView whenever the page is rebuilt.
 */
package com.zaltetec.wallpaper.word.art.wallpapers;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** One gallery page: the photo, with its title and caption on it. */
public class PhotoViewerFragment extends Fragment {
  private static final String ASSET_PATH = "assetPath";
  private static final String TITLE = "title";
  private static final String CAPTION = "caption";
  // Kept in the arguments, so that it survives the fragment's recreation.
  private static final String CAPTIONS_VISIBLE = "captionsVisible";
  private static final long FADE_MILLIS = 300;

  private ContentHelper helper;
  private View captions;

  /**
   * The system rebuilds the fragment through this constructor and restores only its arguments, so
   * helper is null after such a rebuild.
   */
  public PhotoViewerFragment() {
  }

  static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, ContentHelper helper) {
    Bundle arguments = new Bundle();
    arguments.putString(ASSET_PATH, assetPath);
    arguments.putString(TITLE, title);
    arguments.putString(CAPTION, caption);
    arguments.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
    PhotoViewerFragment fragment = new PhotoViewerFragment();
    fragment.setArguments(arguments);
    fragment.helper = helper;
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle arguments = getArguments();
    View view = inflater.inflate(R.layout.photo_viewer, container, false);
    ImageView photo = (ImageView) view.findViewById(R.id.photo);
    Glide.with(this).load(Uri.parse("file:///android_asset/" + arguments.getString(ASSET_PATH))).into(photo);
    getActivity().registerForContextMenu(photo);
    ((TextView) view.findViewById(R.id.title)).setText(arguments.getString(TITLE));
    ((TextView) view.findViewById(R.id.caption)).setText(arguments.getString(CAPTION));
    captions = view.findViewById(R.id.captions);
    setCaptionsVisible(arguments.getBoolean(CAPTIONS_VISIBLE), false);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    captions = null;
  }

  /** Shows or hides the title and caption; before the view exists, only the state is kept. */
  public void setCaptionsVisible(final boolean visible, boolean animate) {
    getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
    if (captions == null) {
      return;
    }
    // The runnable holds its own reference, because onDestroyView may clear captions before the
    // fade ends.
    final View block = captions;
    Runnable settle = new Runnable() {
      @Override
      public void run() {
        block.setAlpha(1f);
        block.setVisibility(visible ? View.VISIBLE : View.GONE);
      }
    };
    // Any fade still running is stopped, so it cannot finish over the new state.
    ViewCompat.animate(block).cancel();
    if (!animate) {
      settle.run();
      return;
    }
    // Fading in from hidden first makes the block visible at alpha 0; a block that is already
    // visible fades from its current alpha. A fade-out ends in settle, which restores alpha 1 and
    // sets GONE, so the next fade-in starts clean.
    if (block.getVisibility() != View.VISIBLE) {
      block.setAlpha(0f);
      block.setVisibility(View.VISIBLE);
    }
    ViewCompat.animate(block).alpha(visible ? 1f : 0f).setDuration(FADE_MILLIS).withEndAction(settle);
  }
}
