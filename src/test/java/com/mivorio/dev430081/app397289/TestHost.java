/*
 * prepare must run before launch in every test: it resets Glide and installs a fresh media
 * provider so that no state carries over. settle, page and longPress all work through the
 * activity's pager adapter and its weak fragment references.
 */
package com.mivorio.dev430081.app397289;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.bumptech.glide.GlideReset;
import com.mivorio.dev430081.app397289.host.DeviceMediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * The host's part, shared by the tests and the start: registers the stand-ins from stubs/,
 * starts the activity that the manifest names for launching, and acts as a user's touch does.
 */
final class TestHost {
    /**
     * Replaced on every prepare; tests read the rows the app inserted.
     */
    static DeviceMediaProvider media;

    static void prepare() {
        GlideReset.tearDown();
        media = new DeviceMediaProvider();
        // Registered under the media authority so that the app's media inserts land here.
        ShadowContentResolver.registerProviderInternal("media", media);
    }

    @SuppressWarnings("unchecked")
    static ActivityController<Gallery47390_Content> launch(Integer index) throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (index != null) {
            // index_position carries the starting page; a null index leaves the intent as the
            // package manager built it.
            intent.putExtra("index_position", index.intValue());
        }
        Class<Gallery47390_Content> screen = (Class<Gallery47390_Content>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity up to visible, then settle waits for the first photos.
        ActivityController<Gallery47390_Content> controller = Robolectric.buildActivity(screen, intent).setup();
        settle(controller.get());
        return controller;
    }

    /** Runs the main looper until Glide's threads have loaded the photo of every live page (5 s at most). */
    static void settle(Gallery47390_Content activity) {
        // At least 5 passes always run, then more only while a page still lacks its drawable; 250
        // passes of 20 ms cap the wait near 5 s, after which it returns without failing.
        for (int i = 0; i < 250 && (i < 5 || loading(activity)); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                // The sleep gives Glide's background threads time to decode before the next idle
                // delivers their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static boolean loading(Gallery47390_Content activity) {
        for (WeakReference<Fragment> ref : activity.pagerAdapter.fragmentRefs.values()) {
            Fragment page = ref.get();
            // A cleared reference or a page without a view never counts as loading.
            if (page != null && page.getView() != null && ((ImageView) page.getView().findViewById(R.id.photo)).getDrawable() == null) {
                return true;
            }
        }
        return false;
    }

    static PhotoViewerFragment page(Gallery47390_Content activity, int i) {
        // Throws NullPointerException for a page without an entry, and returns null once the
        // reference is cleared.
        return (PhotoViewerFragment) activity.pagerAdapter.fragmentRefs.get(i).get();
    }

    /** Long-presses the shown photo and picks the context menu entry titled entry; returns the menu. */
    static AlertDialog longPress(Gallery47390_Content activity, String entry) {
        page(activity, activity.pager.getCurrentItem()).getView().findViewById(R.id.photo).performLongClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Every item titled entry is clicked; with no match nothing is picked and the menu is
            // simply returned.
            if (((MenuItem) items.getItem(i)).getTitle().toString().equals(entry)) {
                shadowOf(menu).clickOnItem(i);
                settle(activity);
            }
        }
        return menu;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }
}
