/*
 * Shows a fixed list of bundled asset photos in a swipeable pager, with options to toggle
 * captions, share the current photo or set it as the wallpaper. The pager adapter builds one
 * PhotoViewerFragment per entry of the photo-file string array and keeps weak references to them,
 * so a caption toggle can reach fragments that are already alive. Sharing copies the asset into
 * app-private storage and sends it as a FileProvider URI. Setting a wallpaper checks storage
 * permission first, then either copies the photo into the public Pictures folder and offers an
 * ACTION_ATTACH_DATA chooser, or streams the asset straight to WallpaperManager. A registered
 * receiver shows a success toast when the system reports a wallpaper change after a direct write,
 * and caption visibility is carried across recreation in the saved-instance bundle.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

/**
 * The activity is also its own page-change listener, so every selection or scroll re-applies the
 * current caption setting to the pages involved.
 */
public class Gallery184682_Content extends AndromoActivity
    implements ViewPager.OnPageChangeListener
{
  /**
   * Set to 2 in setAsWallpaper before a rationale-driven request; onRequestPermissionsResult
   * matches the literal 2, so the two values have to stay equal.
   */
  private int permissionRequestCode;

  /**
   * Static, so one checker is shared by every instance of this activity; it is asked about the
   * "material" key.
   */
  private static AndromoActivity.ParentReachabilityChecker reachabilityChecker = new AndromoActivity.ParentReachabilityChecker();

  @Override
  protected boolean isParentReachable()
  {
    return reachabilityChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isDetailActivity()
  {
    return true;
  }

  /**
   * Swaps the two unpinned detail styles for their pinned counterparts, so this screen always gets
   * a pinned toolbar variant; any other style passes through unchanged.
   */
  @Override
  protected int getDetailOverridesResId()
  {
    int resId = super.getDetailOverridesResId();

    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
      resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
      resId = R.style.DetailOverrides_PinnedNoImage;

    return resId;
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  int lastPosition           = -1;

  /**
   * When true, onCreate jumps the pager to the "index_position" intent extra.
   */
  private boolean restoreIndex = true;

  /**
   * Evaluated once, when the activity is constructed; it gates the wallpaper menu item, the
   * context-menu entry and both wallpaper paths.
   */
  private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
  private boolean canShare = true;
  private boolean            captionsEnabledByDefault = true;

  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
  /**
   * Set true only just before a direct WallpaperManager write and reset when that write fails or
   * when the receiver reports success. The chooser path never sets it, so only direct writes
   * produce the success toast.
   */
  private boolean wallpaperPending = false;
  /**
   * The initial value is only a default: onCreate and onRestoreInstanceState overwrite it from the
   * saved bundle.
   */
  private boolean captionsVisible = captionsEnabledByDefault;

  /**
   * Created in onCreate before the adapter is attached, so every fragment built by getItem
   * receives this helper.
   */
  private ContentHelper adHelper = null;

  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery184682_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery184682_activity_title);

    // Configure image captions
    if (savedInstanceState != null)
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    else
      captionsVisible = captionsEnabledByDefault;

    adHelper = ContentHelper.create(this);

    // Listen for wallpaper changes
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Paired with unregisterReceiver in onDestroy; the receiver turns the ACTION_WALLPAPER_CHANGED
    // broadcast into the success toast.
    registerReceiver(wallpaperChangeReceiver, filter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = (PhotoViewPager) findViewById(R.id.pager);
    // Converts 16dp into pixels for the gap between pages; on a screen with density 2.0 the margin
    // becomes 32 pixels.
    pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);

    //Restore the current page index from the intent
    if (restoreIndex)
    {
      // A missing bundle or extra leaves selectedPosition at -1, so the pager stays on page 0;
      // otherwise it jumps there without a smooth-scroll animation.
      Bundle extras = getIntent().getExtras();
      int selectedPosition = -1;

      if (extras != null)
        selectedPosition = extras.getInt("index_position", -1);

      if (selectedPosition != -1)
        pager.setCurrentItem(selectedPosition, false);
    }

    // onDelayedAdLoad repeats this same call into the same container.
    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.DETAIL);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Without this the receiver registered in onCreate would outlive the activity.
    unregisterReceiver(wallpaperChangeReceiver);
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.DETAIL);
  }

  /**
   * Copies the asset into the app's files directory under a timestamped name and wraps it in an
   * ACTION_SEND intent. Returns null when sharing is off, the asset path is empty or any step of
   * the copy or URI lookup throws.
   */
  private Intent createShareIntent(int position)
  {
    Intent intent = null;

    if (canShare)
    {
      intent = new Intent(android.content.Intent.ACTION_SEND);
      intent.setType("image/*");

      String resourcePath = getPhotoAssetPath(position);
      if (resourcePath != "")
      {
        // Create temp file for sharing
        String fileName = resourcePath.substring(resourcePath.lastIndexOf("."));
        fileName =  Long.toString(System.currentTimeMillis()) + fileName;
        File shareFile = new File(getFilesDir(), fileName);

        InputStream inputStream = null;
        FileOutputStream fos = null;
        try
        {
          AssetManager assetManager = getAssets();
          inputStream = assetManager.open(resourcePath);

          byte[] buffer = new byte[1024];
          fos = new FileOutputStream(shareFile);

          int n;
          // The loop stops when read returns -1 at end of stream.
          while ((n = inputStream.read(buffer, 0, buffer.length)) > 0)
            fos.write(buffer, 0, n);

          fos.close();
          inputStream.close();

          // getUriForFile maps the private file to a content URI through the FileProvider
          // registered under this authority; a file outside that provider's configured paths makes
          // it throw, which the catch turns into null.
          Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile);

          // The receiving app needs this read grant to open the content URI in EXTRA_STREAM.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          intent.putExtra(Intent.EXTRA_STREAM, contentUri);
          return intent;
        }

        catch (final Exception e)
        {
          return null;
        }

        finally
        {
          // Runs on both success and failure, so streams opened before an exception still get
          // closed; errors while closing are swallowed.
          try
          {
            if (fos != null)
              fos.close();
            if (inputStream != null)
              inputStream.close();
          }
          catch (IOException io)
          {
            // Ignored
          }
        }

      }
    }

    return null;
  }

  /**
   * Wraps the share intent in a chooser titled with share_using. Callers must check for null,
   * which comes back when sharing is off or the intent could not be built.
   */
  private Intent createShareChooser(int position)
  {
    if (canShare)
    {
      Intent intent = createShareIntent(position);
      if (intent != null)
        return Intent.createChooser(intent, getString(R.string.share_using));
    }

    return null;
  }



  /**
   * Maps a pager position to an asset path made of the gallery folder, a fixed subfolder and the
   * file name from the photo-file array. For example, position 0 with entry "a.jpg" gives
   * ".../a.jpg". An out-of-range position or an empty entry yields the empty string, which every
   * caller checks before using the path.
   */
  private String getPhotoAssetPath(int position)
  {
    String assetFolder = "Gallery184682";

    // Retrieve the resource name
    String resourcePath = "";
    Resources resources = getResources();
    String[] files = resources.getStringArray(R.array.Gallery184682_photo_files);

    if ((position >= 0) && (position < files.length))
    {
      String resourceName = files[position];

      if (resourceName != "")
        resourcePath = assetFolder + "/" + "gallery_826468_724619_184682" + "/" + resourceName;
    }

    return resourcePath;
  }

  /**
   * instantiateItem returns the fragment that already exists for the position, or creates one. The
   * bounds check makes position+1 from onPageScrolled harmless on the last page: with 10 photos,
   * position 10 is skipped.
   */
  private void updateFragment(int position, boolean showCaptions, boolean animateCaption)
  {
    if ((position >= 0) && (position < pagerAdapter.getCount()))
    {
      PhotoViewerFragment currentFragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
      if (currentFragment != null)
        currentFragment.setCaptionsVisible(showCaptions, animateCaption);
    }
  }

  @Override
  public final void onPageScrollStateChanged(int state)
  {
  }

  @Override
  public final void onPageSelected(int index)
  {
    // If there is a pending transition, cancel it
    pager.pendingItem = null;

    // The newly selected page gets the current caption state without animation; only the menu
    // toggle animates.
    updateFragment(index, captionsVisible, false);
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    // While the user drags, both the page leaving and the page entering are visible, so both are
    // kept in line with the caption toggle.
    updateFragment(position, captionsVisible, false);
    updateFragment(position + 1, captionsVisible, false);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);

    // Remove menu items that are not enabled
    if (menu != null)
    {
      // Both items come from the inflated menu resource and are removed when their feature is off;
      // the share item below is added in code instead.
      if (!captionsEnabledByDefault)
        menu.removeItem(R.id.captions);

      if (!canSetWallpaper)
        menu.removeItem(R.id.set_as_wallpaper);
    }

    // Add the share item when sharing is enabled
    if (canShare)
    {
      MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

      if (item != null)
      {
        // Share always sits on the toolbar as an icon rather than in the overflow.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_share_black_24dp);
      }
    }


    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId())
    {
    case R.id.captions:
    {
      // Only the visible page animates its caption change; the loop below updates every other
      // cached fragment immediately.
      captionsVisible = !captionsVisible;

      int pageIndex = pager.getCurrentItem();

      // Show/Hide the caption for the current fragment with animation to show the state change
      updateFragment(pageIndex, captionsVisible, true);

      // Show/Hide captions for all other fragments
      int count = pagerAdapter.getCount();
      for (int i = 0; i < count; i++)
      {
        Fragment cached = null;
        // Positions never instantiated have no entry, and entries cleared by destroyItem or by
        // garbage collection return null, so those pages are skipped; they pick up captionsVisible
        // later through getItem or updateFragment.
        WeakReference<Fragment> ref = pagerAdapter.fragmentCache.get(i);
        if (ref != null)
          cached = ref.get();

        PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
        if ((i != pageIndex) && (fragment != null))
          fragment.setCaptionsVisible(captionsVisible, false);
      }

      return true;
    }

    case R.id.set_as_wallpaper:
      setAsWallpaper();
      return true;

    case R.id.share:
      Intent chooser = createShareChooser(pager.getCurrentItem());
      // A null chooser, meaning the share intent could not be built, is silently ignored.
      if (chooser != null)
        startActivity(chooser);
      return true;

    default:
      return super.onOptionsItemSelected(item);
    }
  }


  /**
   * Sets the wallpaper at once when write permission is already granted. Otherwise it shows the
   * rationale dialog or requests the permission directly, and onRequestPermissionsResult finishes
   * the job with request code 2.
   */
  private void setAsWallpaper()
  {
    permissionRequestCode = 2;

    // Saving the wallpaper copy requires write access to external storage
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        // Show an explanation to the user *asynchronously* -- don't block
        // this thread waiting for the user's response! After the user
        // sees the explanation, try again to request the permission.
        showPermissionRationale(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            // The dialog sends both of its buttons to this listener, so the which check makes only
            // OK start the request; Cancel does nothing.
            if (which == DialogInterface.BUTTON_POSITIVE)
              ActivityCompat.requestPermissions(Gallery184682_Content.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
          }
        });

        return;
      }
      else
      {
        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        return;
      }
    }
    else
      setWallpaper(pager.getCurrentItem());
  }

  /**
   * One listener serves both buttons; callers tell them apart by the which argument.
   */
  private void showPermissionRationale(String message, DialogInterface.OnClickListener listener)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(message)
    .setPositiveButton(android.R.string.ok, listener)
    .setNegativeButton(android.R.string.cancel, listener).create().show();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
  {
    switch (requestCode)
    {
    case 2: {
      // If request is cancelled, the result arrays are empty.
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
      {
        // Uses the page current when the result arrives, which may differ from the page when the
        // request started. A denial does nothing.
        setWallpaper(pager.getCurrentItem());
      }
      return;
    }

    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    // Entries are told apart by group id (1 for wallpaper, 3 for share) rather than item id,
    // because both are added with Menu.NONE as their item id.
    menu.setHeaderTitle(R.string.photo_context_menu_title);

    if (canSetWallpaper)
    {
      menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
    }

    if (canShare)
    {
      menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int position = pager.getCurrentItem();
    // Dispatches on group id. Group 2 has no entry added here but is still consumed, and unknown
    // groups fall through to the superclass.
    if (position != -1)
    {
      switch (item.getGroupId())
      {
      case 1:
        if (canSetWallpaper)
          setAsWallpaper();
        return true;

      case 2:
        return true;

      case 3:
        if (canShare)
        {
          Intent intent = createShareChooser(position);
          if (intent != null)
            startActivity(intent);
        }
        return true;

      default:
        return super.onContextItemSelected(item);
      }
    }

    return super.onContextItemSelected(item);
  }

  /**
   * Picks between the chooser-based flow and a direct WallpaperManager write. The direct branch
   * sets wallpaperPending before writing, so the resulting broadcast produces the success toast;
   * on IOException it clears the flag and shows a failure toast.
   */
  private void setWallpaper(int position)
  {
    if (canSetWallpaper)
    {
      //Below API 9, unless a chooser is preferred, set the wallpaper directly through the WallpaperManager; otherwise
      //launch the ACTION_ATTACH_DATA Intent to set the wallpaper
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperCompat.prefersChooser())
        launchSetAsWallpaper(position);

      else
      {
        String resourcePath = getPhotoAssetPath(position);
        if (resourcePath != "")
        {
          try
          {
            wallpaperPending = true;
            InputStream ins = getResources().getAssets().open(resourcePath);
            WallpaperManager.getInstance(this).setStream(ins);
            ins.close();

            getActivityTitleForAnalytics();
          }

          catch (IOException io)
          {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Saves the photo to Pictures, finds or creates its media row, then offers an ACTION_ATTACH_DATA
   * chooser. If no activity handles it, either the fallback is launched or the asset is
   * streamed straight to WallpaperManager.
   */
  private void launchSetAsWallpaper(int position)
  {
    if (canSetWallpaper)
    {
      String resourcePath = getPhotoAssetPath(position);
      if (resourcePath != "")
      {
        //Copy the wallpaper photo to the user's pictures directory
        Uri photoSaved = savePhotoToPictures(position, canSetWallpaper);
        File tmpWallpaper = new File(photoSaved.getPath());

        // The chooser gets a MediaStore content URI rather than a file path; a null result skips
        // the chooser entirely.
        Uri fullUri = getMediaUriForFile(this, tmpWallpaper);
        if (fullUri != null)
        {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(fullUri, "image/*");
          intent.putExtra("mimeType", "image/*");
          // Grants let whichever app handles ACTION_ATTACH_DATA read the image and, when it needs
          // to, write it.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          // Starts the chooser in a new task.
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          getActivityTitleForAnalytics();
          try
          {
            startActivity(chooser);
          }
          catch (ActivityNotFoundException e)
          {
            // Reached only when no activity handles the chooser; the fallback is preferred over
            // the direct stream write below.
            if (WallpaperCompat.hasFallback())
            {
              WallpaperCompat.launchFallback(this);
            }

            else
            {
              try
              {
                if (resourcePath != "")
                {
                  try
                  {
                    // Same direct write as in setWallpaper: the flag goes up first so the change
                    // broadcast shows the success toast.
                    wallpaperPending = true;
                    InputStream ins = getResources().getAssets().open(resourcePath);
                    WallpaperManager.getInstance(this).setStream(ins);
                    ins.close();

                    getActivityTitleForAnalytics();
                  }

                  catch (IOException io)
                  {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              }

              catch (NullPointerException npe) {
                // Ignored
              }
            }
          }
        }
      }
    }
  }

  /*
   * Attempts to find the corresponding media DB row for the provided file.
   * @param context context used to query the media DB.
   * @param file file to search for.
   * @return Uri for the file, a newly inserted row if the file exists but is not in the media DB, or null.
   */
  private static Uri getMediaUriForFile(Context context, File file)
  {
    final String path = file.getAbsolutePath();
    // Matches rows whose DATA column equals the file's absolute path; only the first match is
    // used.
    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { path }, null);
    if ((cursor != null) && cursor.moveToFirst())
    {
      final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
      cursor.close();
      // Appends the row id to the images collection URI; a row with id 42 gives
      // EXTERNAL_CONTENT_URI/42.
      return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    else
    {
      if (cursor != null)
        cursor.close();

      // File isn't in the media DB yet
      if (file.exists())
      {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        // Registers the existing file by path alone and returns the URI of the new row.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      }

      else
        return null;
    }
  }

  private Uri savePhotoToPictures(int position, boolean wallpaper)
  {
    String fileName = null;
    String fileType = null;

    Uri fileUri = null;

    String resourcesPath = getPhotoAssetPath(position);
    if (resourcesPath != "")
    {
      // Determine source and destination file paths
      Uri assetUri = Uri.parse(resourcesPath);
      if (assetUri != null)
      {
        fileName = assetUri.getLastPathSegment();
        // The extension keeps its dot: "flower.png" gives ".png". For a wallpaper the name is then
        // replaced by "wallpaper" while the extension stays.
        fileType = fileName.substring(fileName.lastIndexOf("."));

        if (wallpaper)
        {
          //If the photo is saved as a wallpaper, use a default filename
          if ((fileName != null) && !"".equals(fileName))
          {
            fileType = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          }
          else
          {
            fileName = "wallpaper";
            fileType = ".jpg";
          }
        }

        // Default filename to "image.jpg" if null
        else if ((fileName == null) || ("".equals(fileName)))
        {
          fileName = "image";
          fileType = ".jpg";
        }

        // Get the destination directory to copy the image
        File destinationDir = null;
        // From API 8 the platform supplies the public Pictures directory; older versions build the
        // same path from the external-storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
          destinationDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Word Art Wallpapers");
        else
          destinationDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Word Art Wallpapers");

        // Make sure the destination directory exists
        if (!destinationDir.exists())
          destinationDir.mkdirs();

        // Get a unique filename
        String destinationPath = destinationDir.getAbsolutePath();
        if (destinationPath != null)
          destinationPath = uniqueFileName(destinationPath, fileName, fileType);

        // Copy the resource to the corresponding directory and refresh the media DB so that it can be found in the photo gallery
        File destinationFile = null;
        if (destinationPath != null)
        {
          fileUri = Uri.parse(destinationPath);
          if (fileUri != null)
            destinationFile = new File(fileUri.getPath());
        }

        if (destinationFile != null)
        {
          try
          {
            // openFd works only for assets stored uncompressed in the package; for a compressed
            // asset it throws IOException, which is caught and printed below.
            copyFile(getResources().getAssets().openFd(resourcesPath), destinationFile);
            // Asks the media scanner to index the new file so gallery apps can find it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
          }
          catch (IOException io)
          {
            io.printStackTrace();
          }
        }
      }
    }

    return fileUri;
  }

  private static String uniqueFileName(String path, String fileName, String fileType)
  {
    // Create a unique filename
    String newPath = fileName + fileType;
    File f = new File(path, newPath);

    int i = 0;
    while (f.exists())
    {
      i++;
      newPath = fileName + i + fileType;
      f = new File(path, newPath);
    }

    return "file://" + path + File.separator + newPath;
  }

  /**
   * Streams the asset into the file through an 8 KB buffer. Any IOException, whether during the
   * copy or while closing, is printed and rethrown to the caller.
   */
  private static void copyFile(AssetFileDescriptor sourceFile, File destFile) throws IOException
  {
    InputStream in = null;
    OutputStream out = null;

    try
    {
      byte[] buffer = new byte[8192];

      in = new BufferedInputStream(sourceFile.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(destFile));

      int len;
      while ((len = in.read(buffer)) != -1)
      {
        out.write(buffer, 0, len);
      }
    }

    catch (IOException io)
    {
      io.printStackTrace();
      throw io;
    }

    finally
    {
      try
      {
        if (in != null) {
          in.close();
        }

        if (out != null)
          out.close();
      }
      catch (IOException io) {
        io.printStackTrace();
        throw io;
      }
    }
  }

  /**
   * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved state, so
   * this adapter tracks live fragments separately in fragmentCache.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Maps a pager position to its live fragment. The references are weak so the map never keeps a
     * destroyed fragment alive, and entries can be empty.
     */
    Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public final int getCount()
    {
      // Re-reads the resource array on every call; its length is the page count and the valid
      // range for every position check in the activity.
      return getResources().getStringArray(R.array.Gallery184682_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position)
    {
      String asset = null;
      String title = null;
      String caption = null;

      // load images from the asset directory
      String assetFolder = "Gallery184682";
      Resources resources = getResources();
      if (resources != null)
      {
        String resourceName = null;
        String[] photo_files = resources.getStringArray(R.array.Gallery184682_photo_files);
        String[] photo_titles = resources.getStringArray(R.array.Gallery184682_photo_titles);
        String[] photo_captions = resources.getStringArray(R.array.Gallery184682_photo_captions);

        if ((photo_files != null) && (photo_titles != null) && (photo_captions != null))
        {
          resourceName = photo_files[position];
          asset = assetFolder + "/" + "gallery_826468_724619_184682" + "/" + resourceName;

          title = photo_titles[position];

          caption = photo_captions[position];

          // Passing the current captionsVisible means pages created after a toggle already show
          // the new state.
          return PhotoViewerFragment.newInstance(asset, title, caption, captionsVisible, adHelper);
        }
      }

      return null;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);

      // The weak reference is cleared but the key stays, so the caption loop reads a null referent
      // and skips that page.
      WeakReference<Fragment> ref = fragmentCache.get(position);
      if (ref != null)
        ref.clear();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
      // Called both by the pager and by updateFragment; either way the cache ends up pointing at
      // the fragment that was returned.
      PhotoViewerFragment fragment = (PhotoViewerFragment)super.instantiateItem(container, position);

      if (fragment != null)
      {
        WeakReference<Fragment> ref = fragmentCache.get(position);
        if (ref != null)
          ref.clear();

        fragmentCache.put(position, new WeakReference<Fragment>(fragment));
      }

      return fragment;
    }
  }

  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Written under "CaptionState", which onCreate and onRestoreInstanceState read back, each
    // defaulting to true.
    if (outState != null)
      outState.putBoolean("CaptionState", captionsVisible);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    // Restoring captionsVisible before calling super means it is already set by the time the
    // superclass restore runs.
    if (savedInstanceState != null)
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Inner class, so it reads and clears the activity's wallpaperPending flag. Broadcasts that
   * arrive while the flag is false are ignored, for example after the chooser path or a change
   * made by another app.
   */
  final class WallpaperChangeReceiver extends BroadcastReceiver
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      if (wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * Each of these lifecycle overrides only delegates to the superclass.
   */
  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }
}
