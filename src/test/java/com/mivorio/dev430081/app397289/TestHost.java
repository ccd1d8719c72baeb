package com.mivorio.dev430081.app397289;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListAdapter;

import com.bumptech.glide.GlideReset;
import com.mivorio.dev430081.app397289.host.DeviceMediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The host's part, shared by the tests and the start: registers the stand-ins from stubs/,
 * starts the activity that the manifest names for launching, and acts as a user's touch does.
 */
final class TestHost {
    static DeviceMediaProvider media;

    static void prepare() {
        GlideReset.tearDown();
        media = new DeviceMediaProvider();
        ShadowContentResolver.registerProviderInternal("media", media);
    }

    @SuppressWarnings("unchecked")
    static ActivityController<Gallery47390_Content> launch(Integer index) throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (index != null) {
            intent.putExtra("index_position", index.intValue());
        }
        Class<Gallery47390_Content> screen = (Class<Gallery47390_Content>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Gallery47390_Content> controller = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return controller;
    }

    /** Runs the main looper while Glide's threads finish their loads. */
    static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static PhotoViewerFragment page(Gallery47390_Content activity, int i) {
        return (PhotoViewerFragment) activity.pagerAdapter.fragmentRefs.get(i).get();
    }

    /** Long-presses the shown photo and picks the context menu entry titled entry; returns the menu. */
    static AlertDialog longPress(Gallery47390_Content activity, String entry) {
        page(activity, activity.pager.getCurrentItem()).getView().findViewById(R.id.photo).performLongClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getTitle().toString().equals(entry)) {
                shadowOf(menu).clickOnItem(i);
                settle();
            }
        }
        return menu;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            is.transferTo(out);
            return out.toByteArray();
        }
    }
}
