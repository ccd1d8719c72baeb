/*
 * Checks browsing, the caption toggle and sharing through the app's launch intent under
 * Robolectric. Every test starts from TestHost.prepare, and pages are read through the adapter's
 * fragment references only after settle has let Glide finish loading.
 */
package com.mivorio.dev430081.app397289;

import static com.mivorio.dev430081.app397289.TestHost.longPress;
import static com.mivorio.dev430081.app397289.TestHost.page;
import static com.mivorio.dev430081.app397289.TestHost.readAll;
import static com.mivorio.dev430081.app397289.TestHost.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * FileAssetProvider's authority; appending an asset path to it gives the URI that a share must
     * carry.
     */
    private static final String PROVIDER = "content://com.mivorio.dev430081.app397289.provider.FileAssetProvider/";
    private ActivityController<Gallery47390_Content> controller;
    private Gallery47390_Content activity;

    @Before
    public void setUp() {
        TestHost.prepare();
    }

    private void launch(Integer index) throws Exception {
        controller = TestHost.launch(index);
        activity = controller.get();
    }

    /**
     * Both helpers need a page the adapter holds; page throws NullPointerException for a page it
     * has never created.
     */
    private int visibility(int page, int viewId) {
        return page(activity, page).getView().findViewById(viewId).getVisibility();
    }

    private String text(int page, int viewId) {
        return ((TextView) page(activity, page).getView().findViewById(viewId)).getText().toString();
    }

    /**
     * Calling settle after the move lets a newly created page load its photo before it is read.
     */
    private void moveTo(int page) {
        activity.pager.setCurrentItem(page);
        settle(activity);
    }

    @Test
    public void browsesFromTheGivenPageWithGlideDecodingArgb8888() throws Exception {
        // Page 1 is requested through the index_position extra, and the pager must open there
        // among three pages.
        launch(1);
        assertEquals("Gallery", activity.getSupportActionBar().getTitle().toString());
        assertEquals(3, activity.pager.getAdapter().getCount());
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());
        assertEquals("Forest", text(1, R.id.photo_title));
        assertEquals("A green tree among the pines.", text(1, R.id.photo_caption));

        Drawable shown = ((ImageView) page(activity, 1).getView().findViewById(R.id.photo)).getDrawable();
        // Glide may show a crossfade TransitionDrawable whose second layer is the photo; otherwise
        // the drawable is the photo itself.
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        Bitmap photo = ((GlideBitmapDrawable) shown).getBitmap();
        assertEquals(Bitmap.Config.ARGB_8888, photo.getConfig());
        // The centre must be clearly green, with each gap above 40, which shows the photo's pixels
        // were really decoded.
        int centre = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        assertTrue(Color.green(centre) > Color.red(centre) + 40 && Color.green(centre) > Color.blue(centre) + 40);

        moveTo(2);
        assertEquals("Ocean", text(2, R.id.photo_title));
    }

    @Test
    public void captionsToggleOnLivePagesLaterPagesAndAfterRecreation() throws Exception {
        launch(null);
        assertEquals(0, activity.pager.getCurrentItem());
        // At launch pages 0 and 1 are live, since the pager keeps one neighbour, and the tap must
        // hide captions on both.
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, visibility(0, R.id.photo_title));
        assertEquals(View.GONE, visibility(1, R.id.photo_caption));

        moveTo(2);
        // Page 2 is created only now and must take the hidden state when it is created.
        assertEquals(View.GONE, visibility(2, R.id.photo_title));
        // Moving the pager pushes the activity's flag to the pages it shows.
        page(activity, 1).setCaptionsVisible(true, false);
        // Page 1 was just forced visible, so this checks that the pushed flag overrides a stale
        // page.
        moveTo(1);
        assertEquals(View.GONE, visibility(1, R.id.photo_title));

        // The hidden state must survive recreation, and the next tap must show captions on every
        // live page, including page 2.
        controller.recreate();
        activity = controller.get();
        settle(activity);
        assertEquals(View.GONE, visibility(1, R.id.photo_caption));
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, visibility(1, R.id.photo_title));
        assertEquals(View.VISIBLE, visibility(2, R.id.photo_caption));
    }

    @Test
    public void sharesTheShownPhotoFromBothMenusThroughTheProvider() throws Exception {
        launch(0);
        shadowOf(activity).clickMenuItem(R.id.share);
        assertSharesAsset("sunrise.jpg");

        // Moving to page 2 checks that the long-press menu shares the shown photo rather than the
        // first one.
        moveTo(2);
        AlertDialog menu = longPress(activity, "Share");
        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        assertEquals(2, menu.getListView().getAdapter().getCount());
        assertSharesAsset("ocean.jpg");
    }

    private void assertSharesAsset(String file) throws Exception {
        // A share must be a chooser titled Share using around an ACTION_SEND of image/jpeg whose
        // stream is the provider URI of the asset, and reading that URI must give the asset's
        // exact bytes.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        String path = "Gallery47390/gallery_397289_430081_47390/" + file;
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PROVIDER + path, stream.toString());
        assertArrayEquals(readAll(activity.getAssets().open(path)), readAll(activity.getContentResolver().openInputStream(stream)));
    }

    @Test(expected = FileNotFoundException.class)
    public void providerAnswersAMissingAssetWithFileNotFound() throws Exception {
        // No such asset exists, so the provider's FileNotFoundException must reach the resolver's
        // caller.
        RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(PROVIDER + "Gallery47390/missing.jpg"));
    }
}
