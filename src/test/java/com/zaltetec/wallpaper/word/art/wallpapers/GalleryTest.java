/*
 * Drives each of the four gallery activities through the same Robolectric checks. The
 * parameterized runner builds one instance per row, holding the gallery's resource prefix and its
 * class. Every test starts that class through start, which keeps the controller for recreation.
 * Resource arrays and asset paths are looked up by the prefix, so a new gallery needs matching
 * arrays and an asset folder. setUp wipes the static caches of FileProvider and Glide and
 * registers a fake media store.
 */
package com.zaltetec.wallpaper.word.art.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** The galleries' jobs, each gallery through its own code. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
  /**
   * The {0} label names each run after its gallery, such as Gallery184675, so a failure says which
   * gallery broke.
   */
  @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
  public static Collection<Object[]> galleries() {
    return Arrays.asList(new Object[][] {
      {"Gallery184672", Gallery184672_Content.class}, {"Gallery184675", Gallery184675_Content.class},
      {"Gallery184682", Gallery184682_Content.class}, {"Gallery184683", Gallery184683_Content.class}
    });
  }

  private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
  private final String name;
  private final Class<? extends AppCompatActivity> gallery;
  private final Application app = RuntimeEnvironment.getApplication();
  private ActivityController<? extends AppCompatActivity> controller;
  private MediaStoreProvider mediaStore;

  /** The device's media store, which takes the _data column that Robolectric's own refuses. */
  public static class MediaStoreProvider extends ContentProvider {
    final List<ContentValues> rows = new ArrayList<>();

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
    /**
     * Each insert is kept and answered with an id equal to the new row count, so the first insert
     * yields id 1, which the wallpaper test expects in the attach intent.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { rows.add(values); return ContentUris.withAppendedId(uri, rows.size()); }
    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  @Before
  public void setUp() {
    // FileProvider keeps its roots across tests, while each test gets new folders.
    ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    // So does Glide, with its caches and pool: each test loads afresh.
    ReflectionHelpers.setStaticField(Glide.class, "glide", null);
    // Registers the fake under the media store authority, so the app's inserts through the content
    // resolver land in rows.
    mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
  }

  public GalleryTest(String name, Class<? extends AppCompatActivity> gallery) {
    this.name = name;
    this.gallery = gallery;
  }

  private AppCompatActivity start(Intent intent) {
    // setup runs create, start, post-create, resume and visible, so the pager and toolbar exist by
    // the time the test looks.
    controller = Robolectric.buildActivity(gallery, intent).setup();
    return controller.get();
  }

  private String[] array(String suffix) {
    // For example, name Gallery184672 with suffix _photo_files looks up the array
    // Gallery184672_photo_files; a missing name gives identifier 0 and getStringArray throws.
    return app.getResources().getStringArray(app.getResources().getIdentifier(name + suffix, "array", app.getPackageName()));
  }

  private String assetPath(int page) {
    // substring(7) drops the seven letters of Gallery, so Gallery184672 gives 184672 for the end
    // of the folder name.
    return name + "/gallery_826468_724619_" + name.substring(7) + "/" + array("_photo_files")[page];
  }

  private static View page(AppCompatActivity activity, int position) {
    PhotoViewPager pager = (PhotoViewPager) activity.findViewById(R.id.pager);
    PagerAdapter adapter = pager.getAdapter();
    return ((PhotoViewerFragment) adapter.instantiateItem(pager, position)).getView();
  }

  private static int captions(AppCompatActivity activity, int position) {
    // Idling one second lets the 300 ms caption fade finish and its end action set the final
    // visibility before it is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    return page(activity, position).findViewById(R.id.captions).getVisibility();
  }

  private static boolean clickOption(AppCompatActivity activity, int id) {
    Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
    // An item that is not in the menu gives false without any action, which is how the
    // manufacturer test checks that an entry is absent.
    return toolbar.getMenu().findItem(id) != null && toolbar.getMenu().performIdentifierAction(id, 0);
  }

  /** Long-presses the current photo and picks the context menu entry with this title, if listed. */
  private static boolean clickContextItem(AppCompatActivity activity, int title) {
    PhotoViewPager pager = (PhotoViewPager) activity.findViewById(R.id.pager);
    page(activity, pager.getCurrentItem()).findViewById(R.id.photo).performLongClick();
    // The context menu opened by the long press is read back as the latest dialog, and its entries
    // are copied out as strings before it is dismissed.
    AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
    List<String> items = new ArrayList<>();
    for (int i = 0; i < menu.getListView().getCount(); i++) {
      items.add(String.valueOf(menu.getListView().getItemAtPosition(i)));
    }
    menu.dismiss();
    // Entries are matched by their resolved text, so an entry that is not listed gives index -1
    // and no click.
    int index = items.indexOf(activity.getString(title));
    if (index >= 0) {
      shadowOf(menu).clickOnItem(index);
    }
    return index >= 0;
  }

  private byte[] asset(String path) throws IOException {
    try (InputStream in = app.getAssets().open(path)) {
      return read(in);
    }
  }

  private static byte[] read(File file) throws IOException {
    try (InputStream in = new FileInputStream(file)) {
      return read(in);
    }
  }

  private static byte[] read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    // Reads in 4096-byte chunks until read returns -1, so files and assets of any size are
    // compared whole.
    for (int n; (n = in.read(buffer)) != -1; ) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  private static File savedWallpaper(String fileName) {
    return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Word Art Wallpapers"), fileName);
  }

  @Test
  public void browseShowsTheIntentsPageWithTitleCaptionAndPhoto() throws Exception {
    // The index_position extra picks the page the gallery opens on, here page 2.
    AppCompatActivity activity = start(new Intent().putExtra("index_position", 2));
    assertEquals(2, ((PhotoViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    int titleId = app.getResources().getIdentifier(name + "_activity_title", "string", app.getPackageName());
    assertEquals(app.getString(titleId), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

    View page = page(activity, 2);
    assertEquals(array("_photo_titles")[2], ((TextView) page.findViewById(R.id.title)).getText().toString());
    assertEquals(array("_photo_captions")[2], ((TextView) page.findViewById(R.id.caption)).getText().toString());
    assertEquals(View.VISIBLE, page.findViewById(R.id.captions).getVisibility());

    ImageView photo = (ImageView) page.findViewById(R.id.photo);
    // Glide decodes off the main thread, so the loop sleeps and drains the main looper up to 200
    // times 20 ms, about 4 s, until the photo holds either a cross-fade or a plain Glide bitmap.
    for (int i = 0; i < 200 && !(photo.getDrawable() instanceof TransitionDrawable || photo.getDrawable() instanceof GlideBitmapDrawable); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    Drawable drawable = photo.getDrawable();
    if (drawable instanceof TransitionDrawable) {
      // A cross-fade's layer 1 is the incoming image; layer 0 is what was shown before.
      drawable = ((TransitionDrawable) drawable).getDrawable(1);
    }
    Bitmap loaded = ((GlideBitmapDrawable) drawable).getBitmap();
    // GlideConfiguration asks for ARGB_8888; Glide's own default decodes opaque photos as RGB_565.
    assertEquals(Bitmap.Config.ARGB_8888, loaded.getConfig());
    byte[] photoBytes = asset(assetPath(2));
    Bitmap expected = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
    // Only the centre pixel of the loaded image is compared, against pixel (1, 1) of the asset
    // decoded directly.
    int colour = loaded.getPixel(loaded.getWidth() / 2, loaded.getHeight() / 2);
    for (int shift = 0; shift < 32; shift += 8) {
      // The shifts 0, 8, 16 and 24 pick the blue, green, red and alpha bytes of the ARGB int. Each
      // byte must lie within 2 of the expected one, which absorbs small decode differences. For
      // 0xFF102030, a shift of 8 gives 0x20.
      assertEquals(expected.getPixel(1, 1) >>> shift & 0xff, colour >>> shift & 0xff, 2);
    }
  }

  @Test
  public void captionsToggleOnCurrentAndLaterPagesAndSurviveRecreation() {
    AppCompatActivity activity = start(new Intent());
    assertEquals(View.VISIBLE, captions(activity, 0));
    assertTrue(clickOption(activity, R.id.captions));
    // One toggle hides the captions on the current page and on page 1 alike.
    assertEquals(View.GONE, captions(activity, 0));
    assertEquals(View.GONE, captions(activity, 1));

    ((PhotoViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2, false);
    // A page reached after the toggle comes up with its captions hidden too.
    assertEquals(View.GONE, captions(activity, 2));

    // recreate rebuilds the activity and its fragments from saved state, so the hidden state must
    // come back through the fragment arguments.
    controller.recreate();
    activity = controller.get();
    assertEquals(View.GONE, captions(activity, 2));
    assertTrue(clickOption(activity, R.id.captions));
    assertEquals(View.VISIBLE, captions(activity, 2));
    assertEquals(View.VISIBLE, captions(activity, 1));
  }

  /**
   * Checks the intent started last. It must be a chooser wrapping ACTION_SEND, whose stream is a
   * content URI from the app's provider. The bytes of the file of that name in the files folder
   * must equal the page's asset.
   */
  private void assertSharesPage(AppCompatActivity activity, int page) throws IOException {
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content", uri.getScheme());
    assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
    assertArrayEquals(asset(assetPath(page)), read(new File(app.getFilesDir(), uri.getLastPathSegment())));
  }

  @Test
  public void shareFromOptionsAndContextMenuSendsAProviderCopy() throws Exception {
    AppCompatActivity activity = start(new Intent().putExtra("index_position", 1));
    assertTrue(clickOption(activity, R.id.share));
    assertSharesPage(activity, 1);
    assertTrue(clickContextItem(activity, R.string.photo_context_menu_share));
    // The context menu's share entry must produce the same provider copy as the option.
    assertSharesPage(activity, 1);

    // With the files folder a plain file, the copy fails and share starts nothing.
    File files = app.getFilesDir();
    for (File copy : files.listFiles()) {
      assertTrue(copy.delete());
    }
    // Deleting the emptied folder and creating a file at its path leaves no folder to copy into.
    assertTrue(files.delete() && files.createNewFile());
    assertTrue(clickOption(activity, R.id.share));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void wallpaperWithPermissionSavesCopiesAndStartsTheSetAsChooser() throws Exception {
    shadowOf(app).grantPermissions(WRITE);
    AppCompatActivity activity = start(new Intent());
    assertTrue(clickOption(activity, R.id.set_as_wallpaper));
    // The first save is named wallpaper.png and holds exactly the bytes of the page 0 asset.
    assertArrayEquals(asset(assetPath(0)), read(savedWallpaper("wallpaper.png")));
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    assertEquals("image/*", attach.getType());
    // The attach data is the media store row that the fake provider numbered 1 for its first
    // insert.
    assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), attach.getData());
    assertEquals(savedWallpaper("wallpaper.png").getAbsolutePath(), mediaStore.rows.get(0).getAsString(MediaStore.Images.Media.DATA));

    assertTrue(clickContextItem(activity, R.string.photo_context_menu_wallpaper));
    // A second save must not overwrite the first; it is expected as wallpaper1.png.
    assertTrue(savedWallpaper("wallpaper1.png").exists());
  }

  @Test
  public void wallpaperWithoutChooserGoesToWallpaperManagerAndToastsOnce() {
    shadowOf(app).grantPermissions(WRITE);
    // With activity checks on, starting an intent that no installed activity resolves throws, so
    // the set-as chooser has no taker and the gallery must fall back to WallpaperManager.
    shadowOf(app).checkActivities(true);
    AppCompatActivity activity = start(new Intent().putExtra("index_position", 1));
    assertTrue(clickOption(activity, R.id.set_as_wallpaper));
    // The shadow WallpaperManager keeps the bitmap it was given for the system wallpaper.
    assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ShadowToast.shownToastCount());
    assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    // A second broadcast must leave the count at 1, so later wallpaper changes do not repeat the
    // toast.
    assertEquals(1, ShadowToast.shownToastCount());
  }

  @Test
  public void wallpaperWithoutPermissionRequestsItAndWritesNothingWhenDenied() {
    AppCompatActivity activity = start(new Intent());
    assertTrue(clickOption(activity, R.id.set_as_wallpaper));
    // Without a grant, the click only requests WRITE, with request code 2.
    assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    // The denial is fed straight back to the activity with the same code, and nothing may be
    // saved.
    activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
    assertFalse(savedWallpaper("wallpaper.png").exists());

    activity = start(new Intent());
    // When a rationale is due, the click shows an explanation dialog first instead of requesting.
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
    assertTrue(clickOption(activity, R.id.set_as_wallpaper));
    android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    // Declining the rationale must request nothing; this is a fresh activity, so the earlier
    // request does not count.
    rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(activity).getLastRequestedPermission());
    assertTrue(clickOption(activity, R.id.set_as_wallpaper));
    rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    // Accepting the rationale leads to the same request with code 2, and still nothing is saved
    // before a grant.
    rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    assertFalse(savedWallpaper("wallpaper.png").exists());
  }

  @Test
  public void upReturnsToTheHomeScreen() {
    AppCompatActivity activity = start(new Intent());
    ActionBar bar = activity.getSupportActionBar();
    assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    // Up from a gallery must start the home screen with CLEAR_TOP and finish the gallery.
    shadowOf(activity).clickMenuItem(android.R.id.home);
    Intent up = shadowOf(activity).getNextStartedActivity();
    assertEquals(HomeActivity.class.getName(), up.getComponent().getClassName());
    assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void amazonDevicesGetNoWallpaperEntries() {
    // Robolectric resets Build values between tests, so only this test sees the changed
    // manufacturer.
    ShadowBuild.setManufacturer("Amazon");
    AppCompatActivity activity = start(new Intent());
    assertFalse(clickOption(activity, R.id.set_as_wallpaper));
    // Both wallpaper entries are gone, from the option menu and the context menu, while the
    // captions option stays.
    assertFalse(clickContextItem(activity, R.string.photo_context_menu_wallpaper));
    assertTrue(clickOption(activity, R.id.captions));
  }
}
