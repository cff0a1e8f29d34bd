/*
 * Starts whatever activity the manifest names as launcher. It checks that the list holds the four
 * galleries' titles in order and that tapping each row starts the matching gallery class. Titles
 * are looked up by resource name, so the test follows changes to the strings but not a reordering.
 */
package com.zaltetec.wallpaper.word.art.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
  @Test
  public void launcherListsTheGalleriesAndStartsTheTappedOne() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    // The expected title is the app name that HomeActivity sets through setToolbarTitle.
    assertEquals("Word Art Wallpapers", home.getTitle().toString());

    ListView galleries = (ListView) home.findViewById(R.id.galleries);
    String[] names = {"184672", "184675", "184682", "184683"};
    assertEquals(names.length, galleries.getCount());
    for (int i = 0; i < names.length; i++) {
      int title = context.getResources().getIdentifier("Gallery" + names[i] + "_activity_title", "string", context.getPackageName());
      assertEquals(context.getString(title), galleries.getItemAtPosition(i));
      galleries.performItemClick(galleries.getChildAt(i), i, galleries.getItemIdAtPosition(i));
      // getNextStartedActivity consumes the intent, so each pass sees only its own tap.
      Intent started = shadowOf(home).getNextStartedActivity();
      // For example, row 1 must start the class Gallery184675_Content, in the package of
      // Gallery184672_Content.
      assertEquals(Gallery184672_Content.class.getPackage().getName() + ".Gallery" + names[i] + "_Content", started.getComponent().getClassName());
    }
  }
}
