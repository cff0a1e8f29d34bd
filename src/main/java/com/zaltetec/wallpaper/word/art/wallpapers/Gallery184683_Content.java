/*
 * Shows one gallery's bundled asset images in a swipeable pager and lets the user toggle captions,
 * share the current photo or set it as wallpaper. Each page is a PhotoViewerFragment built by the
 * inner adapter from three parallel string arrays, and a weak per-position cache lets a caption
 * toggle reach pages that are still alive. Sharing copies the asset into private storage and
 * offers a FileProvider URI through a chooser. Setting wallpaper first checks write-storage
 * permission (request code 2). It then either streams the asset to WallpaperManager or exports it
 * to public Pictures and sends an attach-data chooser. The captionsVisible flag is shared by the
 * menu, page callbacks, saved state and new fragments, while wallpaperSetPending links a direct
 * wallpaper write to the change receiver's success toast.
 */
package com.zaltetec.wallpaper.word.art.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zaltetec.wallpaper.word.art.wallpapers.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery184683_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
  
  /**
   * Static, so one checker serves every instance of this activity; isParentReachable asks it about
   * the "material" parent.
   */
  private static AndromoActivity.ParentReachabilityChecker reachabilityChecker = new AndromoActivity.ParentReachabilityChecker();

  PhotoPagerAdapter adapter;
  PhotoViewPager pager;
  int lastPosition = -1;
  private boolean handleIntentIndex = true;
  /**
   * Read once when the activity is constructed; when false, the wallpaper menu entries are never
   * shown and applyWallpaper and setWallpaperViaIntent do nothing.
   */
  private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
  private boolean canShare = true;
  private boolean captionsAvailable = true;
  /**
   * Set to 2 just before a request so the rationale dialog's callback can pass it on;
   * onRequestPermissionsResult handles that same value in case 2.
   */
  private int permissionRequestCode;
  /**
   * Registered in onCreate and unregistered in onDestroy; being final guarantees both calls use
   * the same receiver instance.
   */
  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
  
  /**
   * True only between the start of a direct WallpaperManager write and either its IOException or
   * the next wallpaper-changed broadcast.
   */
  private boolean wallpaperSetPending = false;
  /**
   * Field initialisers run in order, so captionsAvailable is already true here; onCreate
   * overwrites this with the saved or default value.
   */
  private boolean captionsVisible = captionsAvailable;

  /**
   * Assigned in onCreate before the adapter exists, so every fragment built by getItem receives
   * this helper.
   */
  private ContentHelper contentHelper = null;


  @Override
  protected boolean isParentReachable() {
    return reachabilityChecker.isReachable(this, "material");
  }

  @Override
  protected int getDetailOverridesResId() {
    // Swaps the two unpinned detail styles for their pinned forms and passes any other style
    // through unchanged; for example, DetailOverrides_UnpinnedNoImage becomes
    // DetailOverrides_PinnedNoImage.
    int result = super.getDetailOverridesResId();
    if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      result = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
      result = R.style.DetailOverrides_PinnedNoImage;
    }
    return result;
  }
  
  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery184683_activity_title);
  }
  
  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }
  
  @Override
  protected boolean isDetailActivity() {
    return true;
  }
  
  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setToolbarTitle(R.string.Gallery184683_activity_title);
    
    // After recreation the toggled state comes from the bundle, defaulting to true when the key is
    // absent; a fresh launch starts from captionsAvailable.
    if (savedInstanceState != null) {
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      captionsVisible = captionsAvailable;
    }

    // Must come before the adapter is built, because getItem passes contentHelper to every new
    // fragment.
    contentHelper = ContentHelper.create(this);

    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Lets WallpaperChangeReceiver confirm a direct wallpaper write while this activity exists.
    registerReceiver(wallpaperChangeReceiver, filter);
    
    adapter = new PhotoPagerAdapter(getSupportFragmentManager());

    pager = (PhotoViewPager)findViewById(R.id.pager);
    // Converts 16 dp to pixels for this screen, for example 32 px at a density of 2.0, to space
    // pages apart while swiping.
    pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
    pager.setAdapter(adapter);
    pager.setOnPageChangeListener(this);
    
    int startIndexPosition = -1;

    if (handleIntentIndex) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
          // A missing extra or a missing key both leave -1, which keeps the pager on its first
          // page; otherwise it jumps without animation.
          startIndexPosition = extras.getInt("index_position", -1);
        }
        if (startIndexPosition != -1) {
          pager.setCurrentItem(startIndexPosition, false);
        }
    }

    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with registerReceiver in onCreate.
    unregisterReceiver(wallpaperChangeReceiver);
  }
  
  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);
  }

  /**
   * Copies the asset into getFilesDir under the current millisecond count plus the original
   * extension (such as "<millis>.png"), then wraps a FileProvider content URI in an ACTION_SEND
   * intent. It returns null when sharing is off, the position has no asset, or anything in the
   * copy or URI lookup throws.
   */
  private Intent createShareIntent(int position) {
    if (canShare) {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/*");
      String photo = getPhotoAssetPath(position);
      if (photo != "") {
        // The extension keeps its dot, so "dir/p1.png" yields ".png".
        String extension = photo.substring(photo.lastIndexOf("."));
        String filePath = System.currentTimeMillis() + extension;
        File file = new File(this.getFilesDir(), filePath);
        InputStream in = null;
        FileOutputStream out = null;
        try {
          in = getAssets().open(photo);
          byte[] buffer = new byte[1024];
          out = new FileOutputStream(file);
          while (true) {
            // Copies in 1 KB chunks until read reports no more bytes (0 or -1).
            int length = in.read(buffer, 0, buffer.length);
            if (length <= 0)
              break;
            out.write(buffer, 0, length);
          }
          out.close();
          in.close();
          // The authority is the package name plus ".provider", and getUriForFile only resolves
          // files covered by that provider's configuration.
          Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
          // Lets whichever app receives the share read the content URI without holding any storage
          // permission.
          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
          return shareIntent;
        } catch (Exception e) {
            // do nothing
        } finally {
          // Runs on success as well, so the streams closed above are closed a second time here.
          try {
            if (out != null) {
              out.close();
            }
            if (in != null) {
              in.close();
            }
          } catch (IOException e) {
            // Ignored
          }
        }
      }
    }
    return null;
  }

  /**
   * A null from createShareIntent passes straight through, and callers skip startActivity on null.
   */
  private Intent createShareChooser(int position) {
    if (canShare) {
      Intent shareIntent = createShareIntent(position);
      if (shareIntent != null) {
        return Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
    }
    return null;
  }

  /**
   * Returns "" for a position outside the photo_files array or for an empty entry; otherwise it
   * prefixes the gallery's asset folder, so entry "p1.jpg" becomes
   * "Gallery184683/gallery_826468_724619_184683/p1.jpg".
   */
  private String getPhotoAssetPath(int position) {
    String path = "";
    Resources resources = getResources();
    String[] photoPaths = resources.getStringArray(R.array.Gallery184683_photo_files);
    if (position >= 0 && position < photoPaths.length) {
      if (photoPaths[position] != "") {
        path = "Gallery184683/gallery_826468_724619_184683/" + photoPaths[position];
      }
    }
    return path;
  }
  
  /**
   * instantiateItem hands back the fragment already attached for the position, or builds one via
   * getItem; the bounds check makes calls for position + 1 on the last page a no-op.
   */
  private void updatePhotoFragment(int position, boolean captions, boolean immediate) {
    if (position >= 0 && position < adapter.getCount()) {
      PhotoViewerFragment frag = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
      if (frag != null) {
        frag.setCaptionsVisible(captions, immediate);
      }  
    }
  }

  // page scrolled: refresh the caption state of the current and the next page
  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    updatePhotoFragment(position, captionsVisible, false);
    updatePhotoFragment(position+1, captionsVisible, false);
  }
  
  // page selected
  @Override
  public final void onPageSelected(int position) {
    // Cleared on every selection, before that page's caption state is refreshed.
    pager.pendingItem = null;
    updatePhotoFragment(position, captionsVisible, false);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      if (!captionsAvailable) {
        menu.removeItem(R.id.captions);
      }
      if (!canSetWallpaper) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    
    // Added in code rather than from the menu resource and always shown as a toolbar icon.
    if (canShare) {
      MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share); 
      if (item != null) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_share_black_24dp);
      }
    }
    
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
        case R.id.set_as_wallpaper:
            setWallpaperWithPermission();
            return true;
        case R.id.captions:
            // The visible page is updated with immediate set to true, while the other live pages
            // get false.
            captionsVisible = !captionsVisible;
            int currentPosition = pager.getCurrentItem();
            updatePhotoFragment(currentPosition, captionsVisible, true);
            for (int i = 0; i < adapter.getCount(); i++) {
                Fragment cached = null;
                // An entry may be absent, cleared by destroyItem, or already collected; each of
                // these leaves cached null, and the page is skipped.
                WeakReference<Fragment> ref = adapter.fragmentCache.get(i);
                if (ref != null) {
                    cached = ref.get();
                }
                PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                if (i != currentPosition && fragment != null) {
                    fragment.setCaptionsVisible(captionsVisible, false);
                }
            }
            return true;
        case R.id.share:
            Intent intent = createShareChooser(pager.getCurrentItem());
            if (intent != null) {
                startActivity(intent);
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
    }
  }
  
  /**
   * Build the alert to notify the user about why we need the permission and
   * also offer them the opportunity to allow or deny the permission.
   */
  private void showPermissionRationale(String message, DialogInterface.OnClickListener clickListener) {
    // OK and Cancel share one listener, so the listener must check which button was pressed.
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
  }
  
  private void setWallpaperWithPermission() {
    permissionRequestCode = 2;
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
              ActivityCompat.requestPermissions(Gallery184683_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
            }           
          }
        });       
      } else {
        // Uses the same value, 2, as permissionRequestCode, so both request paths end up in case 2
        // of onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
      }
    } else {
      // Permission is already held, so the wallpaper is applied to the visible page at once.
      applyWallpaper(pager.getCurrentItem());
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 2: {
        // An empty result array or a denial does nothing. A grant applies the page visible now,
        // which may differ from the page shown when the request was made.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyWallpaper(pager.getCurrentItem());
        }
        break;
      }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (canSetWallpaper) {
      // Items are told apart only by group id (1 wallpaper, 3 share), since every item id is
      // Menu.NONE; onContextItemSelected switches on these groups.
      menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
    }
    if (canShare) {
      menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
    }
  }
  
  // the group ids match the ones set in onCreateContextMenu above
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int position = pager.getCurrentItem();
    if (position != -1) {
      switch (item.getGroupId()) {
        case 1:
          if (canSetWallpaper) {
            setWallpaperWithPermission();
          }
          break;
        // Group 2 is never added above, yet it is still consumed and reported as handled.
        case 2:
          break;
        case 3:
          if (canShare) {
            Intent intent = createShareChooser(position);
            if (intent != null) {
                startActivity(intent);
            }
          }
          break;
        default:
          return super.onContextItemSelected(item);
      }
      return true;
    } else {
      return super.onContextItemSelected(item);
    }
  }
    
  /**
   * Writes the asset straight to WallpaperManager only on releases before Gingerbread when
   * WallpaperCompat does not prefer a chooser; every other case goes through
   * setWallpaperViaIntent. wallpaperSetPending is raised before the write so the change broadcast
   * can show the success toast, and an IOException lowers it and shows a failure toast instead.
   */
  private void applyWallpaper(int position) {
    if (canSetWallpaper) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.prefersChooser()) {
        String path = getPhotoAssetPath(position);
        if (path != "") {
          try {
            wallpaperSetPending = true;
            InputStream in = getResources().getAssets().open(path);
            WallpaperManager manager = WallpaperManager.getInstance(this);
            manager.setStream(in);
            in.close();
            getActivityTitleForAnalytics();
          } catch (IOException e) {
            wallpaperSetPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      } else {
        setWallpaperViaIntent(position);
      }
    }
  }

  /**
   * Exports the asset to public Pictures, finds or creates a MediaStore row for it, and offers the
   * content URI through an ACTION_ATTACH_DATA chooser with read and write grants. This route
   * leaves wallpaperSetPending untouched, so it produces no success toast. The exception is the
   * direct-write fallback used when no activity can take the chooser and WallpaperCompat has no
   * fallback of its own.
   */
  private void setWallpaperViaIntent(int position) {
    if (canSetWallpaper) {
      String imagePath = getPhotoAssetPath(position);
      if (imagePath != "") {
        Uri mediaUri = exportPhotoToGallery(position, canSetWallpaper);
        Uri contentUri = findOrInsertMediaUri(this, new File(mediaUri.getPath()));
        if (contentUri != null) {
          Intent actionAttachData = new Intent(Intent.ACTION_ATTACH_DATA);
          actionAttachData.setDataAndType(contentUri, "image/*");
          actionAttachData.putExtra("mimeType", "image/*");
          actionAttachData.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Intent chooser = Intent.createChooser(actionAttachData, getString(R.string.set_as_chooser_title));
          // NEW_TASK starts the chooser in its own task rather than on this activity's stack.
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          try {
            startActivity(chooser);
          } catch (ActivityNotFoundException ex) {
            if (WallpaperCompat.hasFallback()) {
              WallpaperCompat.launchFallback(this);
            } else {
              try {
                if (imagePath != "") {
                  try {
                    wallpaperSetPending = true;
                    InputStream in = getResources().getAssets().open(imagePath);
                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    manager.setStream(in);
                    in.close();
                    getActivityTitleForAnalytics();
                  } catch (IOException e) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              } catch (NullPointerException npe) {
                  // a NullPointerException here is deliberately ignored
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Looks up the image row whose DATA column equals the file's absolute path and returns
   * EXTERNAL_CONTENT_URI with that row id appended, so id 42 gives ".../images/media/42". With no
   * match it inserts a row holding only the path, and only if the file exists; otherwise it
   * returns null. The cursor is closed on both branches.
   */
  private static Uri findOrInsertMediaUri(Context context, File file) {
    String absolutePath = file.getAbsolutePath();

    Cursor cursor = context.getContentResolver().query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[] { BaseColumns._ID },
        MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { absolutePath }, null);

    if (cursor != null && cursor.moveToFirst()) {
      int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
      cursor.close();
      return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    } else {
      if (cursor != null) {
        cursor.close();
      }
      if (file.exists()) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, absolutePath);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      } else {
        return null;
      }
    }
  }

  private Uri exportPhotoToGallery(int position, boolean forWallpaper) {
    String imagePath = getPhotoAssetPath(position);
    Uri destFileUri = null;
    File destFile = null;
  
    if (imagePath != "") {
      // Parsing the relative asset path as a URI makes its last segment the bare file name.
      Uri assetUri = Uri.parse(imagePath);
      if (assetUri != null) {
        String fileName = assetUri.getLastPathSegment();
        String extension = fileName.substring(fileName.lastIndexOf("."));
  
        if (forWallpaper) {
          if (fileName != null && !"".equals(fileName)) {
            extension = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          } else {
            fileName = "wallpaper";
            extension = ".jpg";
          }
        } else {
          if (fileName == null || "".equals(fileName)) {
            fileName = "image";
            extension = ".jpg";
          }
        }
  
        File pictureDirectory = null;
        // Froyo and later ask the platform for the public Pictures directory, while older releases
        // build "Pictures" under external storage by hand; both use the same subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
              File.separator + "Word Art Wallpapers");
        } else {
          pictureDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
              + File.separator + "Word Art Wallpapers");
        }
        if (!pictureDirectory.exists()) {
          pictureDirectory.mkdirs();
        }
        String fileUri = pictureDirectory.getAbsolutePath();
        if (fileUri != null) {
          fileUri = uniqueFileUri(fileUri, fileName, extension);
        }
        if (fileUri != null) {
          destFileUri = Uri.parse(fileUri);
          if (destFileUri != null) {
            destFile = new File(destFileUri.getPath());
          }
        }
  
        if (destFile != null) {
          AssetFileDescriptor descriptor;
          try {
            // openFd can only open assets stored uncompressed in the package; a compressed one
            // throws an IOException, which is printed and skipped here.
            descriptor = getResources().getAssets().openFd(imagePath);
            copyAssetToFile(descriptor, destFile);
  
            // Tell the media scanner about the new file so it immediately
            // is available to the user.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destFileUri);
            sendBroadcast(intent);
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
    return destFileUri;
  }

  private static String uniqueFileUri(String baseDirPath, String baseFileName, String extension) {
    int counter = 0;
    String fileName = baseFileName + extension;
    File file = new File(baseDirPath, fileName);

    while (file.exists()) {
      counter++;
      fileName = baseFileName + counter + extension;
      file = new File(baseDirPath, fileName);
    }
    return "file://" + baseDirPath + File.separator + fileName;
  }

  /**
   * Copy an Asset Descriptor to a file pointed to by destFile.
   *
   * @param descriptor source asset content to copy
   * @param destFile   destination file
   * @throws IOException
   */
  private static void copyAssetToFile(AssetFileDescriptor descriptor, File destFile) throws IOException {
    // Streams the asset through buffered 8 KB reads until read returns -1. Any IOException is
    // printed and rethrown, and an exception while closing is rethrown as well, replacing one that
    // was already in flight.
    InputStream in = null;
    OutputStream out = null;
    try {
        byte[] buff = new byte[8192];
        int len;
        in = new BufferedInputStream(descriptor.createInputStream());
        out = new BufferedOutputStream(new FileOutputStream(destFile));
        while ((len = in.read(buff)) != -1) {
            out.write(buff, 0, len);
        }
    } catch (IOException e) {
        e.printStackTrace();
        throw e;
    } finally {
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Same key and meaning as the reads in onCreate and onRestoreInstanceState.
      outState.putBoolean("CaptionState", captionsVisible);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Uses the same key and default of true as onCreate, so both restore paths agree.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  /**
   * These lifecycle overrides only delegate to the superclass.
   */
  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
  
  /**
   * Supplies one page per entry of the photo_files array and records a weak reference to each
   * fragment it attaches, keyed by position, for the caption toggle in onOptionsItemSelected.
   * Being a state pager adapter, it saves and destroys off-screen fragments instead of keeping
   * them all.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Weak references let destroyed fragments be garbage-collected even though the map entry
     * stays.
     */
    Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }
    
    @Override
    public final int getCount() {
      // The array is read again on every call, so the count always matches the photo_files
      // resource.
      return getResources().getStringArray(R.array.Gallery184683_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment result = null;
        Resources resources = getResources();
        if (resources != null) {
          String[] photoPaths = resources.getStringArray(R.array.Gallery184683_photo_files);
          String[] photoTitles = resources.getStringArray(R.array.Gallery184683_photo_titles);
          String[] photoCaptions = resources.getStringArray(R.array.Gallery184683_photo_captions);
          if (photoPaths != null && photoTitles != null && photoCaptions != null) {
            // Indexes paths, titles and captions by the same position, so the three arrays need at
            // least as many entries as photo_files.
            String photoAssetPath = "Gallery184683/gallery_826468_724619_184683/" + photoPaths[position];
            // Passes the current caption flag so that pages created after a toggle start in the
            // toggled state.
            result = PhotoViewerFragment.newInstance(photoAssetPath, photoTitles[position], photoCaptions[position], captionsVisible, contentHelper);
          }
        }
        return result;
    }
    
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Clearing the reference, rather than removing the key, makes the caption loop see null
        // and skip this page.
        WeakReference<Fragment> ref = fragmentCache.get(position);
        if (ref != null) {
            ref.clear();
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      // The cast assumes every page is a PhotoViewerFragment, which holds because getItem only
      // builds those. Any earlier reference for this position is cleared before the new one
      // replaces it.
      Object obj = super.instantiateItem(container, position);
      if (obj != null) {
        PhotoViewerFragment frag = (PhotoViewerFragment)obj;
        WeakReference<Fragment> ref = fragmentCache.get(position);
        if (ref != null) {
          ref.clear();
        }
        fragmentCache.put(position, new WeakReference<Fragment>(frag));
      }
      return obj;
    }
  }
  
  /**
   * Reads and resets the outer activity's wallpaperSetPending. A wallpaper change with no pending
   * direct write shows nothing, and resetting the flag limits each write attempt to one toast.
   */
  final class WallpaperChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperSetPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperSetPending = false;
      }
    }
  }

  // page scroll state changed
  @Override
  public final void onPageScrollStateChanged(int state) {

  }
}
