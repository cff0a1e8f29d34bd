/*
 * Boots the app as a launcher would, resolving the launch intent from the manifest. It then
 * renders the resulting window with native graphics into a PNG and prints the title and list
 * entries, asserting nothing.
 */
package com.zaltetec.wallpaper.word.art.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The launcher's part: starts the MAIN/LAUNCHER activity, draws its window to target/start.png
 * and prints its title and entries. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
  @Test
  public void start() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

    View window = activity.getWindow().getDecorView();
    // The bitmap takes the decor view's laid-out size; a zero width or height would make
    // createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    // The path is relative to the working directory, so target must already exist there, as it
    // does under Maven.
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    System.out.println("Title: " + activity.getTitle());
    // Assumes the launcher's layout has R.id.galleries, as HomeActivity's does; another launcher
    // would fail here with a null list.
    ListView entries = (ListView) activity.findViewById(R.id.galleries);
    for (int i = 0; i < entries.getCount(); i++) {
      System.out.println("  " + entries.getItemAtPosition(i));
    }
  }
}
