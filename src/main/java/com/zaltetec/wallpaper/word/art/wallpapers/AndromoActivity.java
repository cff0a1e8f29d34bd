/*
 * Gives every screen one creation sequence: an optional detail style, then the subclass's layout,
 * then the optional Toolbar with its Up arrow, and last a one-shot ad hook posted to the window.
 * Subclasses switch each part on by overriding the flags that return false by default. Up walks
 * getParentClassNamesArray in order and takes the first name that the package manager knows as an
 * activity of this app. Pressing Up starts that parent with CLEAR_TOP and finishes the current
 * screen.
 */
package com.zaltetec.wallpaper.word.art.wallpapers;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the content and its Toolbar, applies the detail style, and
 * leads Up to the first parent activity that this app declares.
 */
public abstract class AndromoActivity extends AppCompatActivity {
  /**
   * Subclasses inflate their layout here. It runs after super.onCreate and before the Toolbar
   * lookup, so R.id.toolbar must be in that layout whenever isToolbarEnabled is true.
   */
  protected abstract void setContentView();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The style goes onto the theme before any view is inflated, so the layout picks up the detail
    // overrides.
    if (isDetailActivity()) {
      getTheme().applyStyle(getDetailOverridesResId(), true);
    }
    super.onCreate(savedInstanceState);
    setContentView();
    if (isToolbarEnabled()) {
      setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
      getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
    }
    // Runs once the screen has been laid out, after the subclass's onCreate.
    getWindow().getDecorView().post(new Runnable() {
      @Override
      public void run() {
        onDelayedAdLoad();
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home && isParentReachable()) {
      String parent = findParentClassName(this);
      if (parent != null) {
        // CLEAR_TOP brings an existing parent instance forward and drops the screens above it
        // instead of stacking a new copy; finishing this screen then leaves the parent on top.
        startActivity(new Intent().setClassName(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  /** The first of the activity's parent class names that is an activity of this app, or null. */
  static String findParentClassName(AndromoActivity activity) {
    // Names are tried in array order. With the default empty array the loop never runs and null
    // comes back, so Up is left to super.
    for (String className : activity.getParentClassNamesArray()) {
      try {
        activity.getPackageManager().getActivityInfo(new ComponentName(activity, className), 0);
        return className;
      } catch (PackageManager.NameNotFoundException e) {
        // Not an activity of this app; try the next name.
      }
    }
    return null;
  }

  protected void setToolbarTitle(int resId) {
    setTitle(resId);
  }

  protected int getDetailOverridesResId() {
    // The app has no detail background image.
    return R.style.DetailOverrides_UnpinnedNoImage;
  }

  protected boolean isToolbarEnabled() {
    return false;
  }

  protected boolean isDetailActivity() {
    return false;
  }

  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  protected boolean isParentReachable() {
    return false;
  }

  public String[] getParentClassNamesArray() {
    return new String[0];
  }

  protected String getActivityTitleForAnalytics() {
    return String.valueOf(getTitle());
  }

  protected String getActivityTypeForAnalytics() {
    return getClass().getSimpleName();
  }

  /** Called once, when the screen has been laid out; the galleries load their ad slot here. */
  public void onDelayedAdLoad() {
  }

  /** Works out once whether an activity's parent is an activity of this app, and keeps the answer. */
  public static class ParentReachabilityChecker {
    private Boolean reachable;

    boolean isReachable(AndromoActivity activity, String navigationStyle) {
      if (reachable == null) {
        // Worked out on the first call only; later calls return the kept answer.
        reachable = findParentClassName(activity) != null;
      }
      return reachable;
    }
  }
}
