/*
 * Shows a swipeable pager of photos, one PhotoViewerFragment per page, built from three parallel
 * resource arrays of asset file names, titles and captions. The options menu and the context menu
 * lead to three actions: sharing, setting the wallpaper, and toggling captions. Sharing copies the
 * asset into the app's private files directory and hands it out through a FileProvider URI.
 * Setting the wallpaper either streams the asset straight to WallpaperManager, or exports it to
 * public Pictures, registers it in MediaStore and offers it through an ACTION_ATTACH_DATA chooser.
 * Caption visibility lives in captionsVisible; it is pushed to fragments on scroll, selection and
 * toggle, and kept across recreation through the instance-state bundle.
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
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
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
 * Displays a gallery of photos from the app's assets.
 *
 */
public class Gallery184672_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by every instance of this activity; isParentReachable asks it about the "material"
     * key.
     */
    private static ParentReachabilityChecker parentReachabilityChecker = new ParentReachabilityChecker();

    // Constant with the activity type for analytics
    private static final String ACTIVITY_TYPE_FOR_ANALYTICS = "Photo";

    // Whether to allow photos to be shared via the action bar and context menu.
    private final boolean shareEnabled = true;

    /**
     * Looked up from the layout in onCreate, before the adapter and page listener are attached;
     * menu and permission handlers read its current item.
     */
    PhotoViewPager pager;

    /**
     * Created in onCreate; its fragmentRefs map is how the caption toggle reaches pages that are
     * already alive.
     */
    PhotoPagerAdapter pagerAdapter;

    int selectedPosition = -1;

    /**
     * Start scrolling to the index of the image passed in to the
     * Activity's Intent extras.
     */
    private boolean scrollToIntentIndex = true;

    // Whether setting the wallpaper is supported on this device
    private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperUnsupported();

    // Whether captions are supported
    private boolean captionsEnabled = true;

    // Receiver to track setting the wallpaper
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();

    // Whether a request to set the wallpaper is pending
    private boolean wallpaperSetPending = false;

    /**
     * Set to 2 by setAsWallpaper before any permission request, because the rationale dialog's
     * callback reads it later; onRequestPermissionsResult matches that same value.
     */
    private int permissionRequestCode;

    /**
     * Used to display a toast after the wallpaper is set.
     *
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The flag is set only just before WallpaperManager.setStream, so wallpaper changes
            // made elsewhere show no toast. The chooser path never sets it. Clearing it makes a
            // second change broadcast silent.
            if (wallpaperSetPending) {
                Toast.makeText (context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
    /**
     * We need to be able to look up which fragment instance is associated
     * with each page index
     *
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references let destroyed fragments be collected even though the map still holds
         * their entries. destroyItem clears a reference but leaves its key in place, so lookups
         * must handle both a missing entry and a cleared one.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public final int getCount() {

            Resources resources = getResources();
            // The page count comes only from the files array. getItem indexes the titles and
            // captions arrays with the same position, so they must be at least this long.
            return resources.getStringArray(R.array.Gallery184672_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {

            Resources resources = getResources();
            if (resources == null) {
                return null;
            }

            final String[] photoFiles = resources.getStringArray(R.array.Gallery184672_photo_files);
            final String[] photoTitles = resources.getStringArray(R.array.Gallery184672_photo_titles);
            final String[] photoCaptions = resources.getStringArray(R.array.Gallery184672_photo_captions);

            // If any arrays are missing, don't attempt to load any photos.
            if (photoFiles == null || photoTitles == null ||
                photoCaptions == null) {
                return null;
            }

            // The asset path is the fixed gallery folder plus the file name. The current
            // captionsVisible is passed in so pages created later match the present caption state
            // without a separate push.
            return PhotoViewerFragment.newInstance
                    ("Gallery184672/gallery_826468_724619_184672/" + photoFiles[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionsVisible,
                            adController);
        }

        /**
         * Destroy the item and clear its reference in the map
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {

            // Clearing the reference makes the caption loop in onOptionsItemSelected skip this
            // page until it is instantiated again.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        /**
         * Instantiate the item and hold a reference in the map
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {

            // FragmentStatePagerAdapter returns the fragment it already holds for this position,
            // or builds one through getItem. Either way the map entry is replaced with a fresh
            // reference. setFragmentCaptions also calls this method, so lookups keep the map
            // current.
            Object fragmentObject = super.instantiateItem(container, position);
            if (fragmentObject != null) {

                // The cast relies on getItem producing PhotoViewerFragment instances.
                PhotoViewerFragment fragment = (PhotoViewerFragment)fragmentObject;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return fragmentObject;
        }

    }

    // Whether captions are currently shown
    private boolean captionsVisible = captionsEnabled;

    /**
     * Null until onCreate creates it. Because getItem hands it to every fragment, pages must not
     * be instantiated before onCreate runs.
     */
    private ContentHelper adController = null;

    @Override
    protected boolean isParentReachable() {

        return parentReachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {

        // Use the pinned variants of the unpinned detail styles.
        int detailOverridesResId = super.getDetailOverridesResId();

        // Only the two unpinned styles are swapped for their pinned counterparts; any other style
        // id is returned unchanged.
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return detailOverridesResId;
    }

    @Override
    public String[] getParentClassNamesArray() {

        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {

        return getString(R.string.Gallery184672_activity_title);
    }

    @Override
    protected void setContentView() {

        // The photo_main layout must contain both the pager id and contentAdLayout, since onCreate
        // and onDelayedAdLoad look them up.
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: captionsVisible is settled before the adapter exists, so the first
        // pages get the right caption state. The adapter is attached before setCurrentItem so the
        // jump has pages to land on.
        super.onCreate(savedInstanceState);

        // Detail activity title
        setToolbarTitle(R.string.Gallery184672_activity_title);

        if (savedInstanceState != null) {
            // A saved bundle without the key falls back to showing captions.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }

        // Get the Ad Controller for this instance of the Activity
        adController = ContentHelper.create(this);

        // Paired with unregisterReceiver in onDestroy. The receiver stays registered while the
        // activity is stopped, so a toast can appear after returning from the wallpaper flow.
        registerReceiver(wallpaperChangedReceiver,
                new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        // Instantiate the adapter
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager)findViewById(R.id.pager);

        // Set the page margin
        final int PAGE_MARGIN_DP = 16;
        // applyDimension converts 16dp to pixels and the cast truncates: a density of 2.0 gives
        // 32px, and 1.5 gives 24px.
        pager.setPageMargin((int) TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, PAGE_MARGIN_DP, getResources().getDisplayMetrics()));

        // Attach the adapter
        pager.setAdapter(pagerAdapter);

        // Listen for page changes
        pager.setOnPageChangeListener(this);

        // The caller may pass "index_position". A missing extra or missing extras leave index at
        // -1, so the pager stays on page 0. For example, index 3 opens the fourth photo, and false
        // skips the scroll animation.
        if (scrollToIntentIndex) {

            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        // Load the ad
        AdLoader.loadAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdPlacement.CONTENT);
    }

    /**
     * Unregister the wallpaper-changed receiver
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public void onDelayedAdLoad() {

        super.onDelayedAdLoad();

        // Repeats the same CONTENT placement load as onCreate, into the same container, once the
        // base class triggers a delayed load.
        AdLoader.loadAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdPlacement.CONTENT);
    }

    /**
     * Creates a share intent for a given photo.
     *
     */
    private Intent createShareIntent(int selectedPosition) {

        // Returns null when sharing is off, when the position has no photo, or when the copy or
        // URI lookup fails.
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            final String photoPath = getPhotoPath(selectedPosition);

            // getPhotoPath returns "" for an out-of-range position or an empty entry.
            if (photoPath != "") {
                // Copy the asset to a uniquely named file that keeps the original extension
                final String extension = photoPath.substring(photoPath.lastIndexOf("."));
                final String fileName = (String.valueOf(System.currentTimeMillis()) + extension);

                final File imageFile = new File(getFilesDir(), fileName);

                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = getAssets().open(photoPath);
                    byte[] buffer = new byte[1024];
                    out = new FileOutputStream(imageFile);
                    int read = 0;
                    // Copies in 1024-byte chunks until read reports 0 or -1.
                    while ((read = in.read(buffer, 0, buffer.length)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    out.close();
                    in.close();
                    // The authority is the package name plus ".provider". It must match the
                    // FileProvider authority configured for the app, and that provider's paths
                    // must cover getFilesDir, or getUriForFile throws and the catch below returns
                    // null.
                    Uri uri =
                            FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", imageFile);
                    // The read grant lets whichever app receives the share open the content URI
                    // without holding its own storage permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    // Any failure, including a missing asset, turns into a null intent, so callers
                    // quietly skip starting the share.
                    shareIntent = null;
                } finally {
                    // On success the streams are already closed and closing again is harmless.
                    // This block matters when an exception interrupted the copy.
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

                return shareIntent;
            }
        }

        return null;
    }

    /**
     * Creates a chooser for a share intent.
     *
     */
    private Intent createShareChooser(int selectedPosition) {

        if (shareEnabled) {
            final Intent shareIntent = createShareIntent(selectedPosition);

            if (shareIntent != null) {
                // Wrapping the intent in a chooser makes the system show the app picker with the
                // share_using title every time.
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Returns the asset path of the photo at the given position, or an empty string.
     *
     */
    private String getPhotoPath(int selectedPosition) {

        Resources resources = getResources();

        final String[] photoFiles = resources.getStringArray(R.array.Gallery184672_photo_files);

        // Valid positions run from 0 to length - 1. For example, with 10 files, positions -1 and
        // 10 both return "".
        if (selectedPosition >= 0 && selectedPosition < photoFiles.length) {
            final String photoFile = photoFiles[selectedPosition];

            if (photoFile != "") {
                return "Gallery184672/gallery_826468_724619_184672/" + photoFile;
            }
        }

        return "";
    }

    /**
     * Sets the visibility of captions on a Fragment identified by position.
     */
    private void setFragmentCaptions(final int position, final boolean visible, boolean animate) {

        // Out-of-range positions are ignored; onPageScrolled relies on this for position + 1 on
        // the last page. instantiateItem returns the adapter's existing fragment or creates one,
        // and it also refreshes fragmentRefs.
        if (position >= 0 && position < pagerAdapter.getCount()) {
           final PhotoViewerFragment fragment =
                    (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Applies the caption state to the scrolled page and the one after it.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // While a scroll is in progress, both page position and page position + 1 can be on
        // screen, so both get the current caption state. setFragmentCaptions ignores position + 1
        // when it is past the last page.
        setFragmentCaptions(position, captionsVisible, false);
        setFragmentCaptions(position + 1, captionsVisible, false);
    }

    /**
     * Applies the caption state to the newly selected page.
     *
     * @param position The selected position.
     */
    @Override
    public final void onPageSelected(int position) {

        pager.pendingItem = null;

        setFragmentCaptions(position, captionsVisible, false);
    }

    /**
     * Create options menu (attached to the action bar)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        final MenuInflater inflater = getMenuInflater();
        // The menu is inflated first so unsupported entries can then be removed by id.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Hide captions and wallpaper UI if they aren't supported
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Create and add share entry if enabled
        if (shareEnabled) {
            // The share entry is added in code rather than inflated, so it exists only while
            // shareEnabled is true. It shows as a permanent action-bar icon.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE,
                                          R.string.options_menu_share);

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        // Returning the superclass result lets the base activity add its own entries and decide
        // whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handle action bar item clicks
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            // Set as wallpaper image
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;

            // Share
            case R.id.share:
                // Shares whatever page is on screen at the moment of the click.
                final Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;

            // Captions enable and disable
            case R.id.captions:
                // The current page fades its captions with animation. Other live pages found
                // through fragmentRefs switch instantly, and cleared or missing references are
                // skipped. Pages created later pick up the new state through getItem.
                captionsVisible = !captionsVisible;
                final int currentItem = pager.getCurrentItem();
                setFragmentCaptions(currentItem, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    final PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if (i != currentItem && photoFragment != null) {
                        photoFragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;

            default:
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the storage permission if needed, then sets the current image as wallpaper
     */
    private void setAsWallpaper() {
        permissionRequestCode = 2;

        // With the permission already granted, the wallpaper is applied at once. Otherwise, if the
        // system asks for a rationale, a dialog explains first and requests on OK. Either way
        // onRequestPermissionsResult applies the wallpaper to the page current at that time.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showAlertDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery184672_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                });
            } else {
                // Uses the literal 2, which is the same value just stored in
                // permissionRequestCode, so the result lands in the same case.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    private void showAlertDialog(String message,
                                 DialogInterface.OnClickListener okOnClickListener) {
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(this);

        // OK and Cancel share one listener, and onClick acts only on BUTTON_POSITIVE, so Cancel
        // just dismisses the dialog.
        builder.setMessage(message).setPositiveButton(android.R.string.ok, okOnClickListener).setNegativeButton(
                android.R.string.cancel, okOnClickListener);

        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A denial or an empty result array does nothing, and no message is shown. Other request
        // codes go to the superclass.
        switch (requestCode) {
            case 2: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Context menu view creation. Adds the wallpaper and share options
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperSupported) {
            // Items are told apart by group id (1 for wallpaper, 3 for share) because every item
            // id is Menu.NONE. onContextItemSelected switches on getGroupId for that reason.
            menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
        }
    }

    /**
     * Context menu item selected
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        final int currentItem = pager.getCurrentItem();

        // Group ids not handled below, and the no-page case, go to the superclass; handled groups
        // return true.
        if (currentItem == -1) {
            // If no page is selected, don't do anything

            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                // Set as wallpaper
                if (wallpaperSupported) {
                    setAsWallpaper();
                }

                break;
            case 2:
                break;

            case 3:
                // Share
                if (shareEnabled) {
                    final Intent shareIntent = createShareChooser(currentItem);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }

                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Set the provided position as the wallpaper. Below API level 9 the image is applied
     * directly unless a chooser is preferred; otherwise a chooser is shown.
     *
     */
    private void applyWallpaper(int selectedPosition) {

        // GINGERBREAD is API 9. On API 9 and up the chooser is always used. Below it, the asset is
        // streamed directly unless WallpaperCompat.prefersChooser says otherwise.
        if (wallpaperSupported) {
            // Below API level 9, apply the image directly
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.prefersChooser()) {
                final String photoPath = getPhotoPath(selectedPosition);

                if (photoPath != "") {
                    try {
                        // The flag is raised before setStream so the ACTION_WALLPAPER_CHANGED
                        // broadcast that follows finds it set and shows the success toast. On
                        // IOException it is lowered and a failure toast shows instead.
                        wallpaperSetPending = true;

                        InputStream assetStream = getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(assetStream);
                        assetStream.close();

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperSetPending = false;

                        Toast.makeText
                                (this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setWallpaperViaChooser(selectedPosition);
            }
        }
    }

    /**
     * Copy the image to the Pictures directory and attempt to set it using a chooser.
     *
     */
    private void setWallpaperViaChooser(int selectedPosition) {

        if (wallpaperSupported) {
            final String photoPath = getPhotoPath(selectedPosition);

            if (photoPath != "") {
                final Uri uri = exportImageToPictures(selectedPosition, wallpaperSupported);

                final Uri dataUri = getMediaUriForFile
                        (this, new File(uri.getPath()));

                // If the dataUri was not found, fail out
                if (dataUri != null) {
                    // ACTION_ATTACH_DATA with an image MIME type is offered to apps that accept an
                    // image, such as wallpaper and contact pickers. The "mimeType" extra repeats
                    // the type for receivers that read it from extras.
                    Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setWallpaperIntent.setDataAndType(dataUri, "image/*");
                    setWallpaperIntent.putExtra("mimeType", "image/*");
                    setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(setWallpaperIntent,
                            getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chosen app in its own task rather than on top of this
                    // activity.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // With no activity able to handle the chooser, the fallback comes from
                        // WallpaperCompat when hasFallback reports one. Otherwise the asset is
                        // streamed to WallpaperManager the same way as applyWallpaper's old-API
                        // branch, with the same pending-flag handling.
                        if (WallpaperCompat.hasFallback()) {
                            WallpaperCompat.launchFallback(this);
                        } else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        wallpaperSetPending = true;

                                        InputStream assetStream =
                                                getResources().getAssets().open(photoPath);
                                        WallpaperManager.getInstance(this).setStream(assetStream);
                                        assetStream.close();

                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioe) {
                                        wallpaperSetPending = false;

                                        Toast.makeText
                                                (this, R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // Ignored
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Get the MediaStore URI for a given file, inserting the file into the MediaStore if it
     * is not found there yet.
     *
     */
    private static Uri getMediaUriForFile(Context context, File file) {

        Uri dataUri = null;

        final String filePath = file.getAbsolutePath();

        // The lookup matches the DATA column against the exact absolute path, so the same file
        // exported earlier is found rather than inserted twice.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},  MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        // If the picture is not found in the MediaStore, insert it when the file exists.
        if (cursor != null && cursor.moveToFirst()) {
            // The first matching row's _ID is appended to the images collection URI; for example,
            // id 42 gives the collection URI followed by "/42".
            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            dataUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            // Inserting only the DATA path registers the existing file. The result stays null when
            // the file is absent and nothing matched.
            dataUri = context.getContentResolver().insert
                    (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        // The cursor is closed whichever branch ran; only a null cursor is skipped.
        if (cursor != null) {
            cursor.close();
        }
        return dataUri;
    }

    /**
     * Copy a given Asset to Pictures.
     *
     */
    private Uri exportImageToPictures(int selectedPosition, boolean isWallpaper) {

        final String photoPath = getPhotoPath(selectedPosition);

        if (photoPath != "") {
            Uri photoURI = Uri.parse(photoPath);

            if (photoURI != null) {
                // For an asset path ending "sun.png", the last segment is "sun.png" and the
                // extension is ".png".
                final String path = photoURI.getLastPathSegment();
                String extension = path.substring(path.lastIndexOf("."));
                String prefix;

                // Generate a file name
                if (isWallpaper) {
                    if (path != null && !"".equals(path)) {
                        extension = path.substring(path.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }

                    prefix = "wallpaper";
                } else {
                    if (path != null && !"".equals(path)) {
                        extension = path.substring(path.lastIndexOf("."));
                        prefix = path;
                    } else {
                        extension = ".jpg";
                        prefix = "image";
                    }
                }

                // Find the Pictures directory
                File dir;
                // FROYO is API 8. From there on the public Pictures directory comes from the
                // platform; below it the path is built from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Word Art Wallpapers");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "Word Art Wallpapers");
                }

                // Creates any missing parent directories so the copy below has somewhere to write.
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                Uri destUri = null;
                String filePath = dir.getAbsolutePath();
                if (filePath != null) {
                    filePath = uniqueFileUrl(filePath, prefix, extension);

                    destUri = Uri.parse(filePath);
                }

                File dest = null;
                if (destUri != null) {
                    dest = new File(destUri.getPath());
                }

                if (dest != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package; a
                        // compressed asset throws IOException here. That exception is logged, and
                        // the computed URI is still returned.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), dest);

                        // The scan broadcast asks the media scanner to index the new file so
                        // gallery apps can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return destUri;
            }
        }

        return null;
    }

    /**
     * Gets a unique file URL for a given directory, prefix, and file extension.
     *
     */
    private static String uniqueFileUrl(String directoryPath, String prefix, String extension) {

        // Tries the bare name first, then appends 1, 2 and so on. For example, if wallpaper.jpg
        // and wallpaper1.jpg exist, the result ends in wallpaper2.jpg. It only checks for existing
        // files and creates nothing, so the name is reserved only once the caller writes it.
        String suffix = "";
        int n = 0;
        File f = new File(directoryPath, prefix + suffix + extension);
        while (f.exists()) {
            suffix = String.valueOf(++n);
            f = new File(directoryPath, prefix + suffix + extension);
        }

        return "file://" + directoryPath + File.separator + prefix + suffix + extension;
    }

    /**
     * Copies the asset identified by the descriptor to destination dest.
     *
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File dest)
            throws IOException {

        InputStream in = null;
        OutputStream out = null;
        try {
            // Reads and writes through 8192-byte buffered streams. Errors are logged and rethrown
            // so exportImageToPictures sees them.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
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
                    // Closing the buffered output flushes its last partial buffer to disk; without
                    // this close the file could end short.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Persist caption state when a savedInstanceState is non-null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Persist caption state
        if (outState != null) {
            // Written under "CaptionState", which onCreate and onRestoreInstanceState read back
            // with a default of true.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    /**
     * Restore caption state when an activity is restoring its state, if a savedInstanceState was
     * persisted.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Restore caption state
        if (savedInstanceState != null) {
            // Runs before the superclass restore, and after onCreate has already read the same
            // key, so both paths agree on the value.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * This and the following lifecycle overrides only delegate to the superclass.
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
     * Scroll-state changes need no handling; caption updates hang off onPageScrolled and
     * onPageSelected.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
    protected String getActivityTypeForAnalytics() {

        // The constant "Photo" labels this screen's type for the base activity's analytics.
        return ACTIVITY_TYPE_FOR_ANALYTICS;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {

        return false;
    }

    /**
     * PhotoViewer is a "detail activity"
     *
     */
    @Override
    protected boolean isDetailActivity() {

        return true;
    }


    @Override
    protected boolean isToolbarEnabled() {

        return true;
    }
}
