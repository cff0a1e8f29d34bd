/*
 * Builds the home list from two parallel arrays, one of gallery classes and one of title
 * resources, and maps a tapped row's position straight to the class at that index. The toolbar is
 * switched on, and its title is set after super.onCreate, once the Toolbar has become the action
 * bar.
 */
package com.zaltetec.wallpaper.word.art.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The home screen: lists the four galleries and starts the one that is tapped. */
public class HomeActivity extends AndromoActivity {
  /**
   * Must keep the same length and order as GALLERY_TITLES: row i shows title i and starts class i.
   */
  private static final Class<?>[] GALLERIES = {
    Gallery184672_Content.class, Gallery184675_Content.class, Gallery184682_Content.class, Gallery184683_Content.class
  };
  private static final int[] GALLERY_TITLES = {
    R.string.Gallery184672_activity_title, R.string.Gallery184675_activity_title,
    R.string.Gallery184682_activity_title, R.string.Gallery184683_activity_title
  };

  @Override
  protected void setContentView() {
    setContentView(R.layout.home);
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.app_name);

    String[] titles = new String[GALLERY_TITLES.length];
    for (int i = 0; i < titles.length; i++) {
      titles[i] = getString(GALLERY_TITLES[i]);
    }
    ListView galleries = (ListView) findViewById(R.id.galleries);
    galleries.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    galleries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the row index, so tapping row 2 starts Gallery184682_Content.
        startActivity(new Intent(HomeActivity.this, GALLERIES[position]));
      }
    });
  }
}
