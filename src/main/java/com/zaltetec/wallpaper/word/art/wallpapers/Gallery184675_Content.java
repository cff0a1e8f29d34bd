/*
 * Shows a fixed set of bundled asset images in a swipeable pager and lets the user toggle
 * captions, share the current image, or set it as wallpaper. File names, titles and captions come
 * from string-array resources, and getPhotoPath turns a page index into the asset path used by
 * sharing, wallpaper setting and the pager adapter. Sharing copies the asset into the app's files
 * directory and exposes it through a FileProvider. Setting a wallpaper first passes a
 * storage-permission check, then either streams the asset to WallpaperManager or saves a copy to
 * public Pictures storage and offers an attach-data chooser. A receiver registered in onCreate and
 * unregistered in onDestroy reports success while wallpaperSetPending is set.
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

public class Gallery184675_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Static, so a single checker is shared by every instance of this activity.
	 */
	private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected int getDetailOverridesResId() {
		// Swaps each unpinned detail style for its pinned counterpart and passes any other style
		// id through unchanged; for example, DetailOverrides_UnpinnedNoImage from the base class
		// comes back as DetailOverrides_PinnedNoImage.
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}

	public String[] getParentClassNamesArray() {return getResources().getStringArray(R.array.activity_000_classes); }

    /** The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next images. */
    PhotoViewPager pager;

    /** The pager adapter, which provides the pages to the view pager widget. */
    PhotoPagerAdapter pagerAdapter;
    int lastPosition = -1;

    // Should the photo gallery load at a specific initial position (via the index_position intent extra?)
    private boolean useIntentIndex = true;

    // Wallpaper capabilities
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();


    // Outbound communication/sharing support
    // All content can be shared.
    private boolean shareEnabled=true;


	// Controls for showing/hiding the captions
	private boolean captionsDefault = true;
	/**
	 * Starts at captionsDefault; onCreate and onRestoreInstanceState overwrite it from saved
	 * state, and getItem passes it to each new fragment.
	 */
	private boolean captionsVisible = captionsDefault;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery184675_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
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
	protected boolean isToolbarEnabled() { return true; }

	@Override
	protected void setContentView() {
        setContentView(R.layout.photo_main);
    }



	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery184675_activity_title);

		// Controls for showing/hiding the captions
		if ( savedInstanceState != null) {
			// Reads the toggle that onSaveInstanceState stored under "CaptionState", so a rotated
			// or recreated activity keeps the caption choice; a fresh start falls back to
			// captionsDefault.
			captionsVisible = savedInstanceState.getBoolean("CaptionState",captionsDefault);
		} else {
			captionsVisible = captionsDefault;
		}

		// Created before the adapter because getItem hands this helper to every fragment it
		// builds.
		viewerHelper = ContentHelper.create(this);

		// Consume events from the wallpaper changed intent
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; both calls must stay balanced, since
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(wallpaperChangedReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		// The layout photo_main must hold a PhotoViewPager under R.id.pager, or this cast fails.
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// Set a 16dp margin between pages
		int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				16.0F, getResources().getDisplayMetrics());
		// The 16dp margin is converted to pixels for the current density; at a density of 2.0 the
		// gap between pages is 32px.
		pager.setPageMargin(marginPx);
		pager.setAdapter(pagerAdapter);
		// The activity listens to its own pager so that caption state reaches pages as they scroll
		// into view or become selected.
		pager.setOnPageChangeListener(this);

		if ( useIntentIndex ) {
			// Start at the position passed in the index_position extra
			Bundle extras = getIntent().getExtras();
			// -1 stands for "no index given", both when there are no extras and when the extra is
			// absent, so the pager then stays on page 0.
			int position = -1;
			if (extras != null) {
				position = extras.getInt("index_position", -1);
			}
			if (position != -1) {
				// Runs after setAdapter so the position is checked against a real page count;
				// passing false jumps straight to the page without a scroll animation.
				pager.setCurrentItem(position, false);
			}
		}

        // Set up ad banner under the content
        AdLoader.loadAd(Gallery184675_Content.this,
                (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT
        );

	}


    @Override
    public void onDestroy() {
        super.onDestroy();
		// Shut down the wallpaper setting receiver
		unregisterReceiver(wallpaperChangedReceiver);
    }


    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the banner into the same container as onCreate when the base class triggers a
        // delayed ad load.
        AdLoader.loadAd(Gallery184675_Content.this,(LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT );
    }


	ContentHelper viewerHelper = null;


	/**
	 * Creates an implicit intent for sharing content via other apps.
	 */
	private Intent createShareIntent(int index) {

		// Returns null when sharing is off, when the index maps to no asset, or when the copy
		// fails; callers test for null before starting anything.
		Intent shareIntent = null;
		if (shareEnabled) {
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");

			// Get the asset path for the content
			String photoPath = getPhotoPath(index);
			if (photoPath != "") {

				// Stream the content
				String filename = photoPath.substring(photoPath.lastIndexOf("."));

				// Copy the asset into the files directory and share it using a FileProvider
				filename = System.currentTimeMillis() + filename;
				// The copy is named by the current time in milliseconds plus the asset's
				// extension, so an asset "sunset.jpg" shared at time 12345 becomes "12345.jpg" in
				// getFilesDir(), and repeated shares do not overwrite one another.
				File newFile = new File(getFilesDir(), filename);
				InputStream in = null;
				FileOutputStream out = null;
				try {
					in = getAssets().open(photoPath);
					byte[] buff = new byte[1024];
					int read = 0;
					out = new FileOutputStream(newFile);
					// Copies in 1024-byte chunks until read returns 0 or less; end of stream is
					// reported as -1.
					while ((read = in.read(buff, 0, buff.length)) > 0) {
						out.write(buff, 0, read);
					}
					// Closing here flushes the file before its URI is handed out; the finally
					// block covers the case where an exception skips these lines.
					out.close();
					in.close();

					// The authority is the package name plus ".provider", which must match a
					// FileProvider declared for the app whose paths include the files directory;
					// otherwise getUriForFile throws and the catch below returns null.
					Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", newFile);
					// Without this grant the receiving app could not open the content URI carried
					// in EXTRA_STREAM.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

				} catch (Exception ex) {
					// Any failure, including an unreadable asset or a rejected file path, yields
					// null, so no chooser is shown.
					shareIntent = null;
				} finally {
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
			} else {
				shareIntent = null;
			}
		}
		return shareIntent;

	}
	private Intent createShareChooser(int index) {

		// Wraps the share intent in a chooser titled with share_using; a null share intent gives a
		// null chooser.
		Intent chooserIntent = null;

		if (shareEnabled) {
			Intent shareIntent = createShareIntent(index);
			if ( shareIntent != null) {
				chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return chooserIntent;
	}


	/**
	 * Return the asset path of the large content image.
	 *
	 * @param index	index to the photo file string array
	 * @return	asset path, or an empty string if there is none
	 */
	private String getPhotoPath(int index) {

		String photoPath = "";

		// Retrieve the list of photo filenames from the strings.xml array
		String pictures[] = getResources().getStringArray(R.array.Gallery184675_photo_files);
		// Indexes outside 0..length-1, such as -1 or pictures.length, leave the result as the
		// empty string.
		if (index >= 0 && index < pictures.length) {

			// Use the index to retrieve the picture filename
			String picture = pictures[index];
			if (picture != "") {

				// Prepend the gallery's asset folder to the picture filename
				photoPath = "Gallery184675/gallery_826468_724619_184675/" + picture;
			}
		}
		return photoPath;

	}

	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While a swipe is in progress the page at position and the one after it are both partly
		// visible, so both get the current caption state; applyCaptionState ignores position + 1
		// when it runs past the last page.
		applyCaptionState(position, captionsVisible, false);
		applyCaptionState(position + 1, captionsVisible,false);

	}

	public final void onPageScrollStateChanged(int state) {

	}

	public final void onPageSelected(int position) {

        pager.pendingItem = null;

        // Reapplies the caption state to the settled page without animation.
        applyCaptionState(position, captionsVisible,false);
    }


    private void applyCaptionState(int forPosition, boolean on, boolean animate) {

		// instantiateItem returns the existing fragment for the position or creates one through
		// getItem, and in both cases records it in fragmentRefs.
		if ( forPosition >= 0 && forPosition < pagerAdapter.getCount() ) {
			PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, forPosition);
			if ( f != null ) {
				f.setCaptionsVisible(on, animate);
			}
		}
	}


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if ( menu != null ) {
			// Remove options if necessary
			if ( !captionsDefault) {
				// With captions off by default the toggle item is dropped from the inflated menu.
				menu.removeItem(R.id.captions);
			}
			if ( !wallpaperEnabled ) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

        // Add a Menu Item for Share
        if ( shareEnabled ) {
            // Share is added in code rather than in the menu resource, and SHOW_AS_ACTION_ALWAYS
            // keeps it on the toolbar as an icon.
            MenuItem shareMenu = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareMenu != null) {
                shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenu.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

		return super.onCreateOptionsMenu(menu);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Launch the content based on the item selected
        switch (item.getItemId()) {
            case R.id.captions:
            {
				// Flips the shared flag first, so the current page, all other live pages and any
				// fragment created later through getItem all see the new value.
				captionsVisible = !captionsVisible;

				int currPosition = pager.getCurrentItem();
				applyCaptionState(currPosition, captionsVisible,true);

				// Apply the caption state to all the other pages without animation
				for(int i=0;i<pagerAdapter.getCount();i++){
					// Entries may be absent or already cleared by destroyItem, hence the null
					// checks; pages whose fragments are gone pick up the state when getItem
					// rebuilds them.
					WeakReference<Fragment> weakReference = pagerAdapter.fragmentRefs.get(i);
					PhotoViewerFragment fragment = null;
					if(weakReference != null){
						fragment = (PhotoViewerFragment)weakReference.get();
					}
					if ( i != currPosition) {
						if (fragment != null) {
							fragment.setCaptionsVisible(captionsVisible, false);
						}
					}

				}
            }
			return true;

            case R.id.set_as_wallpaper:
                // Setting the wallpaper always goes through the permission check first;
                // applyWallpaper runs either at once or from onRequestPermissionsResult.
                requestWallpaperPermission();
                return true;

            case R.id.share:
                // Shares the page on screen at the moment the item is tapped.
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


    // Requesting Android 6.0 (API 23) or greater requires acquiring permission for the action
    private void requestWallpaperPermission() {
		// Stored in a field so the rationale dialog's callback, which runs later, requests with
		// the same code that onRequestPermissionsResult matches.
		permissionRequestCode = PERMISSIONS_REQUEST_WALLPAPER;
        if ( android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ) {

            // True when the user has denied the permission before; the explanation dialog is shown
            // first and only its positive button goes on to request the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show our own UI to explain to the user why we need to write to storage
                // before actually requesting the permission and showing the default UI
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions
                                            (Gallery184675_Content.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_WALLPAPER);
            }
        }
        else {
            // Permission already held, so the wallpaper is applied at once to the current page.
            applyWallpaper(pager.getCurrentItem());
        }
    }

    // Project specific permissions correlation id to track permissions requests
    private int permissionRequestCode;
	/**
	 * Request code matched in onRequestPermissionsResult; other codes are passed to the base
	 * class.
	 */
	private static final int PERMISSIONS_REQUEST_WALLPAPER = 2;

    // Shows the permissions rationale dialog box
    private void showPermissionRationale(String message,DialogInterface.OnClickListener callback) {
        // show a dialog explaining permission and then request them
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, callback)
                .setNegativeButton(android.R.string.cancel, callback)
                .create()
                .show();
    }

	// Handles the permissions requests callback
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case PERMISSIONS_REQUEST_WALLPAPER: {

				// If request is cancelled, the result arrays are empty.
				if ((grantResults.length > 0) &&
						(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					// Uses the page current when the result arrives, which is the page shown when
					// the request was made unless the user swiped meanwhile.
					applyWallpaper(pager.getCurrentItem());
				}

			}
			break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}



    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if ( wallpaperEnabled ) {
            // Menu.FIRST is 1, so the wallpaper entry carries group 1 and the share entry group 3;
            // onContextItemSelected dispatches on these group ids, not on item ids.
            menu.add(Menu.FIRST, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }
        if ( shareEnabled ) {
            menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int pos = pager.getCurrentItem();
        if ( pos != -1) {
            switch(item.getGroupId()) {
                case 1:  // Wallpaper
                    if (wallpaperEnabled) {
						requestWallpaperPermission();
                    }
                    break;

                // Group 2 is accepted and consumed without any action.
                case 2:
                    break;

                case 3:
                    // Share
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(pos);
                        if ( shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                default:
                    // Unknown groups go to the base class instead of being reported as handled.
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    private void applyWallpaper(int pagerPosition) {

        if ( wallpaperEnabled ) {
            // The direct WallpaperManager route is taken only below Gingerbread and when
            // WallpaperCompat does not prefer a chooser; every other case goes through
            // setWallpaperViaIntent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.prefersChooser()) {

                // Set the wallpaper directly from the asset stream
                String photoPath = getPhotoPath(pagerPosition);
                if (photoPath != "") {
                    try {

                        // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
                        // follows produces the success toast; an IOException resets it and shows a
                        // failure toast instead.
                        wallpaperSetPending = true;
                        InputStream wallpaperInputStream = getResources().getAssets().open(photoPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(wallpaperInputStream);
                        wallpaperInputStream.close();

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {

                        wallpaperSetPending = false;
                        String message = Gallery184675_Content.this.getString(R.string.failed_to_set_wallpaper);
                        Toast.makeText(Gallery184675_Content.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            } else {

                setWallpaperViaIntent(pagerPosition);
            }
        }
    }

    /**
     * Shared between both wallpaper paths and the receiver; the receiver is registered without a
     * handler, so it runs on the main thread like the code that sets the flag.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();

    final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a change that arrives while a set started here is pending raises the toast; the
            // flag is cleared so one set produces one message.
            if ( wallpaperSetPending ) {
                String message = context.getString(R.string.wallpaper_set_successfully);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }


    private void setWallpaperViaIntent(int pagerPosition) {

        // Copy the image to external storage and offer it to a "set as" chooser;
        // falls back to setting the wallpaper directly if no activity handles it.

        if ( wallpaperEnabled ) {

            String photoPath = getPhotoPath(pagerPosition);
            if (photoPath != "") {

                Uri wallpaperImageUri = prepareWallpaperFile(pagerPosition, wallpaperEnabled);
                Uri contentUri = findOrInsertMediaUri(this, new File(wallpaperImageUri.getPath()));

                if (contentUri != null) {

                    // ACTION_ATTACH_DATA with an image type lists "set as" targets such as
                    // wallpaper pickers; the mimeType extra repeats the type for targets that read
                    // it from extras.
                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(contentUri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        // If no activity handles the chooser, WallpaperCompat's fallback is
                        // launched when one exists; otherwise the asset is streamed to
                        // WallpaperManager exactly as in applyWallpaper.
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {

						if ( WallpaperCompat.hasFallback() ) {
							WallpaperCompat.launchFallback(this);
							return;
						}


                        try {

                            if (photoPath != "") {
                                try {

                                    wallpaperSetPending = true;
                                    InputStream wallpaperInputStream = getResources().getAssets().open(photoPath);
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                    wallpaperManager.setStream(wallpaperInputStream);
                                    wallpaperInputStream.close();

                                    getActivityTitleForAnalytics();
                                } catch (IOException ioe) {

                                    wallpaperSetPending = false;
                                    String message = Gallery184675_Content.this.getString(R.string.failed_to_set_wallpaper);
                                    Toast.makeText(Gallery184675_Content.this, message, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch( NullPointerException npe) {
                            return;
                        }
                    }
                }
            }
        }
    }

    private static Uri findOrInsertMediaUri(Context context,File file) {
        String absPath = file.getAbsolutePath();
        // Looks up an existing MediaStore row whose DATA column equals the file's absolute path.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { absPath }, null);
        Uri resultUri = null;
        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int id = cursor.getInt(idIndex);
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // With a row id of 42 the result is the external images content URI with "/42"
            // appended.
            resultUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else {
            // No row yet: a new row holding only the path is inserted if the file exists; a
            // missing file leaves the result null and setWallpaperViaIntent then does nothing.
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, absPath);
                resultUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed in both branches, after the insert has run.
        if (cursor != null) {
            cursor.close();
        }
        return resultUri;
    }


    private Uri prepareWallpaperFile(int pos,boolean isWallpaper) {

        String photoPath = getPhotoPath(pos);
        File saveTo = null;
        Uri fileUri = null;
        if (photoPath != "") {

            Uri parsedUri = Uri.parse(photoPath);
            if (parsedUri != null) {

                // For "Gallery184675/gallery_826468_724619_184675/sunset.jpg" the last segment is
                // "sunset.jpg".
                String filename = parsedUri.getLastPathSegment();
                String extension;

                // Derive the filename for the wallpaper depending on the type of save or wallpaper
                String destinationFilename;
                // Wallpaper copies are named "wallpaper" plus the asset's extension, so
                // "sunset.jpg" is saved as "wallpaper.jpg" or a numbered variant;
                // setWallpaperViaIntent calls this only when wallpaperEnabled is true, so this
                // branch is the one it uses.
                if ( isWallpaper ) {
                    extension = filename.substring(filename.lastIndexOf("."));
                    destinationFilename = "wallpaper";
                    if ( filename == null || "".equals(filename) ) {
                        destinationFilename = "wallpaper";
                        extension = ".jpg";
                    }
                    else {
                        extension = filename.substring(filename.lastIndexOf("."));
                    }
                } else {
                    extension = filename.substring(filename.lastIndexOf("."));
                    destinationFilename = filename;
                    if ( filename == null || "".equals(filename) ) {
                        destinationFilename = "image";
                        extension = ".jpg";
                    }
                }
                File myDir = null;
                // Both branches point at a "Word Art Wallpapers" folder under the public Pictures
                // directory; mkdirs creates it and any missing parents on first use.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Word Art Wallpapers");
                }
                else {
                    myDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Word Art Wallpapers");
                }
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }

                String destinationPath;
                String dirPath = myDir.getAbsolutePath();
                if (dirPath != null) {
                    // uniqueFileName picks a name not yet taken, so earlier saved wallpapers are
                    // kept rather than overwritten.
                    destinationPath = uniqueFileName(dirPath, destinationFilename, extension);
                } else {
                    destinationPath = null;
                }
                if (destinationPath != null) {
                    fileUri = Uri.parse(destinationPath);
                    if (fileUri != null) {
                        saveTo = new File(fileUri.getPath());
                    }
                }

                if ( saveTo != null) {

                    // copy the resource to the file
                    try {
                        AssetFileDescriptor assetFd = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(assetFd, saveTo);
                        // The media scanner broadcast lets gallery apps index the new file.
                        sendBroadcast(
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri)
                        );
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return fileUri;
    }

    private static String uniqueFileName(String absPath, String base, String extension) {

        String filename = base + extension;
        File file = new File(absPath, filename);
        int num = 0;
        while (file.exists()) {
            num++;
            filename = base + String.valueOf(num) + extension;
            file = new File(absPath, filename);
        }
        return ("file://" + absPath + File.separator + filename);
    }


    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {

        InputStream in = null;
        OutputStream out = null;

        try {

            // Copies through buffered streams in 8 KB chunks until read returns -1.
            byte[] buffer = new byte[8 * 1024];
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);

        } catch (final IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();

            } catch (final IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }



    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

        if ( outState != null ) {
			// Saved under the same "CaptionState" key that onCreate and onRestoreInstanceState
			// read.
			outState.putBoolean("CaptionState",captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if ( savedInstanceState != null ) {

            // Reapplies the saved toggle, with true as the fallback when the key is absent.
            captionsVisible = savedInstanceState.getBoolean("CaptionState",true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }



    /**
     * A pager adapter to provide pages to show the full-size images.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps page positions to weak references so the caption toggle can reach live fragments
         * without keeping destroyed ones in memory.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int pos) {

            Fragment pvf = null;

            // Retrieve the correct resources for the content
            Resources resources = getResources();
            if ( resources != null ) {

                String[] pictures = resources.getStringArray(R.array.Gallery184675_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery184675_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery184675_photo_captions);
                if (pictures != null && titles != null && captions != null) {
                    // Titles and captions are read at the same index as the picture, so all three
                    // arrays need at least as many entries as photo_files, whose length alone sets
                    // getCount.
                    pvf = PhotoViewerFragment.newInstance("Gallery184675/gallery_826468_724619_184675/" + pictures[pos], titles[pos], captions[pos],captionsVisible,viewerHelper);
                }
            }
            return pvf;
        }

        @Override
        public int getCount() {
            // The count is re-read from resources on every call, so it always matches the
            // photo_files array length.
            return Gallery184675_Content.this.getResources().getStringArray(R.array.Gallery184675_photo_files).length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef =  fragmentRefs.get(position);
            if(fragmentRef != null){
                // Clears the reference but keeps the key; the caption loop treats a cleared
                // reference as a missing fragment.
                fragmentRef.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> fragmentRef =  fragmentRefs.get(position);
                if(fragmentRef != null){
                    fragmentRef.clear();
                }
                // Any earlier reference for this position is cleared and replaced, so the map
                // holds at most one entry per page.
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }

    }

	/**
	 * Back handling and the lifecycle overrides below only defer to the base class.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	/**
	 * Called when the Activity becomes visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Called when the Activity is no longer visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Called when the Activity receives the official go to pause
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Called when the Activity is resumed. Updates the view.
	 */
	@Override
	public void onResume() {
		super.onResume();

	}



}
