/*
 * Checks the set-as-wallpaper flow. With storage permission, the photo is copied into the public
 * pictures folder, inserted into the media provider and offered through an ACTION_ATTACH_DATA
 * chooser. Without it, the permission is requested, behind a rationale dialog when one is due, and
 * the flow resumes only on a grant. Further tests cover setting the wallpaper directly, the
 * excluded manufacturer and SDK levels without WallpaperManager.
 */
package com.mivorio.dev430081.app397289;

import static android.os.Looper.getMainLooper;
import static com.mivorio.dev430081.app397289.TestHost.longPress;
import static com.mivorio.dev430081.app397289.TestHost.readAll;
import static com.mivorio.dev430081.app397289.TestHost.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String ASSETS = "Gallery47390/gallery_397289_430081_47390/";
    private final Application app = RuntimeEnvironment.getApplication();
    private Gallery47390_Content activity;

    @Before
    public void setUp() {
        TestHost.prepare();
    }

    private void launch(int index) throws Exception {
        activity = TestHost.launch(index).get();
    }

    /**
     * Checks one set-as run: the copy holds the asset's exact bytes, the media provider has
     * mediaRow rows with the copy's path in the last one, and the chooser wraps that row's content
     * URI.
     */
    private void assertSetAs(String copyName, String asset, int mediaRow) throws Exception {
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Inspirational Quotes Wallpaper/" + copyName);
        assertArrayEquals(readAll(activity.getAssets().open(ASSETS + asset)), readAll(new FileInputStream(copy)));
        // Rows count from 1 while dataByRow indexes from 0, so row 2 sits at index 1.
        assertEquals(mediaRow, TestHost.media.dataByRow.size());
        assertEquals(copy.getAbsolutePath(), TestHost.media.dataByRow.get(mediaRow - 1));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content://media/external/images/media/" + mediaRow, attach.getData().toString());
        assertEquals("image/*", attach.getType());
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Masking checks that both grant flags are set while ignoring any others.
        assertEquals(grants, attach.getFlags() & grants);
    }

    @Test
    public void copiesThePhotoAndOffersItFromBothMenus() throws Exception {
        // Granted in advance, so the tap copies at once without a prompt.
        shadowOf(app).grantPermissions(STORAGE);
        launch(1);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertSetAs("wallpaper.jpg", "forest.jpg", 1);

        // A second copy must not overwrite the first: it is named wallpaper1.jpg and becomes media
        // row 2.
        longPress(activity, "Set as wallpaper");
        assertSetAs("wallpaper1.jpg", "forest.jpg", 2);
    }

    @Test
    public void asksForStoragePermissionAndGoesOnOnlyWhenGranted() throws Exception {
        launch(0);
        ShadowActivity screen = shadowOf(activity);
        // With a rationale due, the tap must show the explanation dialog before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        screen.clickMenuItem(R.id.set_as_wallpaper);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Declining the dialog must leave the permission unrequested.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(screen.getLastRequestedPermission());

        screen.clickMenuItem(R.id.set_as_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Accepting it requests storage with request code 2, which the results below must echo.
        assertEquals(2, screen.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{STORAGE}, screen.getLastRequestedPermission().requestedPermissions);

        // With no rationale due, the request goes out directly and no dialog is shown.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        ShadowDialog.reset();
        screen.clickMenuItem(R.id.set_as_wallpaper);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, screen.getLastRequestedPermission().requestCode);

        while (screen.getNextStartedActivity() != null) {
            // drops the system's permission screens that the requests started
        }
        // An empty result array, as when the request is interrupted, must start nothing.
        activity.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[0]);
        assertNull(screen.getNextStartedActivity());
        // The page moves before the grant arrives, so the copy must follow the page shown then:
        // ocean.jpg, not the sunrise.jpg shown at the tap.
        activity.pager.setCurrentItem(2);
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSetAs("wallpaper.jpg", "ocean.jpg", 1);
    }

    @Test
    public void setsTheWallpaperItselfWhenNoAppTakesItAndToastsOnce() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // checkActivities makes startActivity throw when nothing resolves the intent, so the
        // chooser cannot open and the app must set the wallpaper itself.
        shadowOf(app).checkActivities(true);
        launch(2);
        // The AssetManager's mNumRefs, read before and after, must match, showing that every asset
        // stream opened for the wallpaper is closed again.
        int openAssets = ReflectionHelpers.getField(activity.getAssets(), "mNumRefs");
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(openAssets, (int) ReflectionHelpers.getField(activity.getAssets(), "mNumRefs"));
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        int centre = wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
        // The centre must be clearly blue, with each gap above 40, as expected of the ocean photo.
        assertTrue(Color.blue(centre) > Color.red(centre) + 40 && Color.blue(centre) > Color.green(centre) + 40);
        // No toast yet: success is reported only on the wallpaper-changed broadcast, and a second
        // broadcast must not toast again.
        assertEquals(0, ShadowToast.shownToastCount());

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        settle(activity);
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        settle(activity);
        assertEquals(1, ShadowToast.shownToastCount());

        int sdk = Build.VERSION.SDK_INT;
        // The second tap runs with SDK_INT forced to FROYO; finally restores the real level for
        // later code, and the asset references must balance again.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.FROYO);
        try {
            shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(openAssets, (int) ReflectionHelpers.getField(activity.getAssets(), "mNumRefs"));
    }

    @Test
    public void amazonDevicesOfferNoWallpaperEntries() throws Exception {
        // Set in upper case, which the case-insensitive check still matches.
        ShadowBuild.setManufacturer("AMAZON");
        launch(0);
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.share));
        // An empty title matches no entry, so longPress picks nothing and returns a menu that must
        // hold only one entry.
        assertEquals(1, longPress(activity, "").getListView().getAdapter().getCount());
    }

    @Test
    public void devicesWithoutWallpaperManagerOpenTheirOwnWallpaperScreen() throws Exception {
        launch(0);
        // Both are false on the test SDK; forcing SDK_INT to 4, below ECLAIR, must make both true.
        assertFalse(WallpaperSetter.requiresChooser() || WallpaperSetter.hasDeviceHandler());
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 4);
        try {
            assertTrue(WallpaperSetter.requiresChooser() && WallpaperSetter.hasDeviceHandler());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // openDeviceHandler checks no SDK level itself; its chooser must wrap
        // ACTION_SET_WALLPAPER.
        WallpaperSetter.openDeviceHandler(activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
