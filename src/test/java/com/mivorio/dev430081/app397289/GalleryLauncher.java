/*
 * start prepares the host, launches at the optional page and prints the screen. Each
 * comma-separated press then acts, lets the looper and Glide settle, grants any new permission
 * request and prints what followed. The output covers started intents, the latest toast, a
 * dialog's message and the pages, and the final window is drawn with native graphics.
 */
package com.mivorio.dev430081.app397289;

import static com.mivorio.dev430081.app397289.TestHost.page;
import static com.mivorio.dev430081.app397289.TestHost.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start: opens the app under Robolectric as Android's launcher does and acts as a user's
 * taps do. Run by the README's start command; -Dindex picks the first page, -Dpress lists the
 * taps (captions, share, set_as_wallpaper, longpress:share, longpress:wallpaper, page:N). Saves
 * the window as target/gallery.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryLauncher {
    private final Application app = RuntimeEnvironment.getApplication();
    private Gallery47390_Content activity;

    @Test
    public void start() throws Exception {
        TestHost.prepare();
        String index = System.getProperty("index", "");
        // An empty or absent index launches without a page extra; a non-number makes
        // Integer.valueOf throw.
        activity = TestHost.launch(index.isEmpty() ? null : Integer.valueOf(index)).get();
        printScreen();
        // Splitting an empty property gives one empty string, which is skipped below, as are gaps:
        // share,,captions runs two presses.
        for (String press : System.getProperty("press", "").split(",")) {
            if (!press.isEmpty()) {
                System.out.println("> " + press);
                press(press);
                printOutcome();
            }
        }
        Bitmap shot = Bitmap.createBitmap(activity.getWindow().getDecorView().getWidth(), activity.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/gallery.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/gallery.png");
    }

    private void press(String press) {
        ShadowActivity screen = shadowOf(activity);
        // Kept so that only a request made by this press is answered; the comparison is by
        // reference.
        ShadowActivity.PermissionsRequest before = screen.getLastRequestedPermission();
        if (press.startsWith("page:")) {
            // substring(5) drops the page: prefix, so page:2 moves the pager to page 2.
            activity.pager.setCurrentItem(Integer.parseInt(press.substring(5)));
        } else if (press.startsWith("longpress:")) {
            // A longpress entry ending in share picks the share item; any other picks the
            // wallpaper item, matched by its localized title.
            TestHost.longPress(activity, activity.getString(press.endsWith("share") ? R.string.photo_context_menu_share : R.string.photo_context_menu_wallpaper));
        } else {
            // Any other press names a menu item id: share, for example, looks up R.id.share in the
            // app's package.
            screen.clickMenuItem(activity.getResources().getIdentifier(press, "id", activity.getPackageName()));
        }
        settle(activity);
        ShadowActivity.PermissionsRequest request = screen.getLastRequestedPermission();
        if (request != null && request != before) {
            // The system's permission screen, answered as a user who allows it.
            System.out.println("permission asked: " + String.join(",", request.requestedPermissions) + ", allowed");
            // The app gets the grant first so that later permission checks pass, then the activity
            // gets the result as the system would deliver it.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            settle(activity);
        }
    }

    private void printOutcome() {
        // Drains every intent started since the last press, so each prints once.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + describe(started));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            // Reset so that this toast is not printed again after the next press.
            ShadowToast.reset();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is dismissed or has no message view is skipped.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null) {
            System.out.println("dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        printScreen();
    }

    private void printScreen() {
        int current = activity.pager.getCurrentItem();
        System.out.println("title: " + activity.getSupportActionBar().getTitle() + "; pages: " + activity.pagerAdapter.getCount() + "; current page: " + current);
        for (int i = 0; i < activity.pagerAdapter.getCount(); i++) {
            // A page the adapter holds no reference for is skipped, and so is one with a cleared
            // reference or a missing view.
            PhotoViewerFragment frag = activity.pagerAdapter.fragmentRefs.get(i) == null ? null : page(activity, i);
            if (frag != null && frag.getView() != null) {
                TextView title = frag.getView().findViewById(R.id.photo_title);
                TextView caption = frag.getView().findViewById(R.id.photo_caption);
                // The star marks the current page; the title's visibility speaks for both texts,
                // which setCaptionsVisible always changes together.
                System.out.println((i == current ? "* " : "  ") + "page " + i + ": " + title.getText() + " / " + caption.getText()
                        + (title.getVisibility() == View.VISIBLE ? " (shown)" : " (hidden)"));
            }
        }
    }

    private static String describe(Intent intent) {
        // Recurses into a chooser's wrapped intent, giving for example
        // action=android.intent.action.CHOOSER ... wrapping [action=android.intent.action.SEND
        // ...].
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        String text = "action=" + intent.getAction() + " type=" + intent.getType() + " data=" + intent.getData()
                + " stream=" + stream + " flags=0x" + Integer.toHexString(intent.getFlags());
        Intent wrapped = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return wrapped == null ? text : text + " title=" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + " wrapping [" + describe(wrapped) + "]";
    }
}
