/*
 * Shows a swipeable series of bundled photo assets, with one PhotoViewerFragment for each entry of
 * the Gallery47390_photo_files string array, and opens at the "index_position" intent extra when
 * one is given. The caption toggle lives in captionsVisible. It is saved across recreation under
 * "CaptionState" and pushed to live fragments, which the pager adapter tracks through weak
 * references keyed by position. Share sends a content Uri built from the asset path.
 * Set-as-wallpaper first passes a storage permission check, then copies the asset into a Pictures
 * subfolder, finds or inserts its MediaStore row and offers an attach-data chooser, falling back
 * to writing the asset stream through WallpaperManager. A receiver registered for wallpaper
 * changes shows a success toast only while wallpaperPending is set.
 */
package com.mivorio.dev430081.app397289;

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
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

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

public class Gallery47390_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares it; it is only consulted by
     * isParentReachable.
     */
    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int lastIndex = -1;
    /**
     * When true, onCreate moves the pager to the page named by the "index_position" extra.
     */
    private boolean useIntentPosition = true;
    /**
     * Evaluated once per instance at construction; it gates the wallpaper context item, the
     * wallpaper options item and all work in setAsWallpaper.
     */
    private boolean wallpaperEnabled = !WallpaperCapability.isUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabledByDefault = true;
    /**
     * checkStoragePermission sets this to 2, and onRequestPermissionsResult compares against the
     * literal 2, so the two values must stay equal.
     */
    private int storagePermissionRequestCode;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before WallpaperManager.setStream so that the resulting WALLPAPER_CHANGED broadcast
     * produces the success toast; it is cleared by the receiver or on an IOException.
     */
    private boolean wallpaperPending = false;
    /**
     * Only an initial value; onCreate and onRestoreInstanceState overwrite it from the saved
     * state.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    private SettingsStore settings = null;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery47390_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group id, not the item id, because onCreateContextMenu adds every item
     * with item id 0: group 1 is wallpaper and group 3 is share. Group 2 is consumed with no
     * action, and any other group goes to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int position = pager.getCurrentItem();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    checkStoragePermission();
                }
                break;
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = createShareIntent(position);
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

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery47390_activity_title);

        // A saved value takes precedence over the default, and a bundle without the key yields
        // true.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabledByDefault;
        settings = SettingsStore.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole lifetime of the activity; the matching unregister is in
        // onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16dp to pixels for the current density, e.g. 32px when the density factor is
        // 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (useIntentPosition) {
            Bundle bundle = getIntent().getExtras();

            int startPos = -1;
            if (bundle != null) {
                startPos = bundle.getInt("index_position", -1);
            }

            if (startPos != -1) {
                // Passing false jumps straight to the page without a scroll animation.
                pager.setCurrentItem(startPos, false);
            }
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // The same placement is loaded again by onDelayedAdLoad.
        AdBannerLoader.load(this, adLayout, AdConfig.Placement.CONTENT);
    }

    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group ids 1 and 3 must match the cases in onContextItemSelected.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Inflates the menu, removes the items for disabled features, and adds share in code with id
     * R.id.share so that onOptionsItemSelected handles it.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }


        if (shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page animates its caption change, while other cached pages switch
                // without animation.
                captionsVisible = !captionsVisible;
                int currentPage = pager.getCurrentItem();
                updateFragmentAt(currentPage, captionsVisible, true);
                // Visits every position, but only fragments still held by a non-cleared weak
                // reference are updated; pages created later pick up captionsVisible in getItem.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragRef != null) {
                        fragment = fragRef.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    if (i != currentPage && frag != null) {
                        frag.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                // Shares the photo on the page currently shown.
                startActivity(createShareIntent(pager.getCurrentItem()));
                return true;
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked because a single permission is requested; on
        // denial nothing happens.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(pager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after onCreate, so this overwrites the value read there, using the same key and
            // default.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // This key is read back in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Maps a pager position to its asset path, e.g. file "a.jpg" at position 0 gives
     * "Gallery47390/gallery_397289_430081_47390/a.jpg". It returns "" when the position is outside
     * the array or the entry is empty.
     */
    private String getPhotoPath(int position) {
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(R.array.Gallery47390_photo_files);
        if (position >= 0 && position < photoFiles.length) {
            String fileName = photoFiles[position];
            if (!fileName.isEmpty()) {
                return "Gallery47390/gallery_397289_430081_47390" + "/" + fileName;
            }
        }
        return "";
    }

    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // The chooser route runs on Gingerbread and later, or whenever WallpaperSetter asks
            // for it; otherwise the asset is written straight to the wallpaper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSetter.requiresChooser()) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    Uri fileUri = copyPhotoToGallery(position, wallpaperEnabled);

                    // The absolute path of the copied file is the value matched against the
                    // MediaStore _data column below.
                    String imagePath = new File(fileUri.getPath()).getAbsolutePath();
                    String[] projection = {MediaStore.MediaColumns._ID};

                    Uri wallpaperUri = null;
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_data=? ", new String[]{imagePath}, null);

                    // The first matching row's id is appended to the external images Uri, e.g. id
                    // 42 gives ".../images/media/42".
                    if (cursor != null && cursor.moveToFirst()) {
                        int idx = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                        int id = cursor.getInt(idx);
                        wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else {
                        // When no row exists yet, for instance because the media scan has not
                        // finished, a row holding only the file path is inserted, provided the
                        // file exists.
                        File imageFile = new File(imagePath);
                        if (imageFile.exists()) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.MediaColumns.DATA, imagePath);

                            wallpaperUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (wallpaperUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(wallpaperUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Read and write grants let the receiving app open the MediaStore Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperSetter.hasDeviceHandler()) {
                                WallpaperSetter.openDeviceHandler(this);
                            } else {
                                // No app can take the image, so set it directly
                                try {
                                    if (photoPath != "") {
                                        try (InputStream imageStream = getResources().getAssets().open(photoPath)) {
                                            // Must be set before setStream, since setting the
                                            // wallpaper triggers the broadcast that the receiver
                                            // checks.
                                            wallpaperPending = true;

                                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                                            wpm.setStream(imageStream);
                                            getActivityTitleForAnalytics();
                                        }
                                        catch (IOException ioException) {
                                            // Cleared so that a later wallpaper change from
                                            // elsewhere does not show the success toast.
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            } else {
                // Older platforms set the wallpaper straight from the asset stream, with no copy
                // or MediaStore step.
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try (InputStream imageStream = getResources().getAssets().open(photoPath)) {
                        wallpaperPending = true;

                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        wpm.setStream(imageStream);
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private Uri copyPhotoToGallery(int position, boolean forWallpaper) {
        Uri fileUri = null;
        String photoPath = getPhotoPath(position);

        if (photoPath != "") {
            Uri parsedUri = Uri.parse(photoPath);
            if (parsedUri != null) {
                String fileBaseName = "image";
                String fileExt = ".jpg";

                String fileFullName = parsedUri.getLastPathSegment();
                // For wallpapers the base name is "wallpaper" and the extension comes from the
                // source, e.g. "sunset.png" becomes "wallpaper.png", or "wallpaper1.png" if that
                // name is taken.
                if (forWallpaper) {
                    fileBaseName = "wallpaper";
                    if (fileFullName != null && !"".equals(fileFullName)) {
                        fileExt = fileFullName.substring(fileFullName.lastIndexOf("."));
                    }
                } else if (fileFullName != null && !"".equals(fileFullName)) {
                    fileBaseName = fileFullName;
                    fileExt = fileFullName.substring(fileFullName.lastIndexOf("."));
                }

                File picturesDir = null;
                // Froyo and later use the platform's public Pictures directory; older releases
                // build the same location from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Inspirational Quotes Wallpaper");
                } else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Inspirational Quotes Wallpaper");
                }

                // Creates the whole folder chain when it is missing.
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }

                String fileUrl = picturesDir.getAbsolutePath();
                if (fileUrl != null) {
                    fileUrl = buildUniqueFileUrl(fileUrl, fileBaseName, fileExt);
                }

                if (fileUrl != null) {
                    Uri uri = Uri.parse(fileUrl);
                    if (uri != null) {
                        fileUri = uri;
                    }
                }

                File targetFile = null;
                if (fileUri != null) {
                    targetFile = new File(fileUri.getPath());
                }

                if (targetFile != null) {
                    AssetManager assets = getResources().getAssets();
                    try {
                        AssetFileDescriptor fdAsset = assets.openFd(photoPath);
                        copyAssetToFile(fdAsset, targetFile);
                        // Asks the media scanner to index the new file; setAsWallpaper queries
                        // MediaStore for it right after this returns.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return fileUri;
    }

    /**
     * Shares through the FileAssetProvider content Uri, with the asset path appended. The type is
     * always image/jpeg. Returns null when there is no photo at position; otherwise it returns a
     * chooser wrapping the send intent.
     */
    private Intent createShareIntent(int position) {
        Intent intent = null;
        if (shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev430081.app397289.provider.FileAssetProvider/" + photoPath));
            } else {
                intent = null;
            }
        }

        if (intent != null) {
            intent = Intent.createChooser(intent, getString(R.string.share_using));
        }
        return intent;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Swaps the two unpinned detail styles for their pinned counterparts and leaves any other
     * style unchanged.
     */
    protected int getDetailOverridesResId() {
        int styleResId = super.getDetailOverridesResId();

        if (styleResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (styleResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }

        return styleResId;
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        // Delegates to the shared themeHelper with the "material" key.
        return themeHelper.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * If the permission is already granted, it sets the current page as wallpaper at once.
     * Otherwise it asks for the permission, showing a rationale dialog first when the platform
     * advises one. The result arrives in onRequestPermissionsResult, which finishes the job.
     */
    private void checkStoragePermission() {
        storagePermissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String prompt = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Cancel uses the same listener, but only the positive button requests the
                        // permission.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery47390_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                        }
                    }
                };
                new AlertDialog.Builder(this).setMessage(prompt).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Ignores positions outside 0..count-1. instantiateItem returns the existing fragment for the
     * position or creates one, and in both cases records it in fragmentRefs.
     */
    private void updateFragmentAt(int position, boolean captionsVisible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (frag != null) {
                frag.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Updates the page at position and the next one without animation. When the next one is
        // past the last page, the range check in updateFragmentAt ignores it.
        updateFragmentAt(position, captionsVisible, false);
        updateFragmentAt(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        pager.touchTarget = null;
        updateFragmentAt(position, captionsVisible, false);
    }

    private static String buildUniqueFileUrl(String dirName, String fileBaseName, String fileExt) {
        String fileName = fileBaseName + fileExt;
        File theFile = new File(dirName, fileName);

        int counter = 0;
        while (theFile.exists()) {
            ++counter;
            fileName = fileBaseName + counter + fileExt;
            theFile = new File(dirName, fileName);
        }

        return "file://" + dirName + File.separator + fileName;
    }

    /**
     * Streams the asset to targetFile through an 8 KiB buffer. Both streams are closed in the
     * finally block, and any IOException is printed and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor fdAsset, File targetFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new BufferedInputStream(fdAsset.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(targetFile));
            byte[] buffer = new byte[8*1024];
            int read;
            while((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Reacts to any WALLPAPER_CHANGED broadcast, but shows the toast only once per pending request
     * because it clears the flag.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references let fragments that the pager has released be collected while the map
         * still has an entry for their position; entries are cleared in destroyItem and replaced
         * in instantiateItem.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public final int getCount() {
            // Re-reads the string array on every call, so the count always matches the resource.
            return getResources().getStringArray(R.array.Gallery47390_photo_files).length;
        }

        /**
         * Builds a fragment from three parallel string arrays indexed by the same position, which
         * must all be at least as long as the files array. The fragment gets the caption state as
         * it is when the fragment is created, plus the shared settings.
         */
        public final Fragment getItem(int position) {
            Fragment frag = null;

            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery47390_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery47390_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery47390_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    String photoAssetPath = "Gallery47390/gallery_397289_430081_47390" + "/" + photoFiles[position];
                    frag = PhotoViewerFragment.newInstance(photoAssetPath, photoTitles[position], photoCaptions[position], captionsVisible, settings);
                }
            }

            return frag;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            PhotoViewerFragment frag = (PhotoViewerFragment) super.instantiateItem(container, position);
            if (frag != null) {
                WeakReference<Fragment> lastFragRef = fragmentRefs.get(position);
                if (lastFragRef != null) {
                    // The old reference is cleared before it is replaced, so any code still
                    // holding it sees null.
                    lastFragRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }

            return frag;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map entry stays but is cleared, so the caption loop in onOptionsItemSelected
            // skips this position.
            WeakReference<Fragment> fragRef = fragmentRefs.get(position);
            if (fragRef != null) {
                fragRef.clear();
            }
        }
    }
}
