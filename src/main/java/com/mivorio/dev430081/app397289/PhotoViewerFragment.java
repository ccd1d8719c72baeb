/*
 * Shows one gallery page from its argument Bundle, which newInstance fills and which outlives the
 * fragment's views. onCreateView loads the photo through Glide, fills the texts and applies the
 * caption flag without animation. setCaptionsVisible may run before or after that, because it also
 * stores the flag.
 */
package com.mivorio.dev430081.app397289;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** One page of the gallery: the photo, its title and its caption. */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private SettingsStore settings;
    private TextView titleView;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, SettingsStore settings) {
        PhotoViewerFragment frag = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        frag.setArguments(args);
        frag.settings = settings;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        Bundle args = getArguments();
        ImageView photoView = view.findViewById(R.id.photo);
        titleView = view.findViewById(R.id.photo_title);
        captionView = view.findViewById(R.id.photo_caption);

        Glide.with(this).load("file:///android_asset/" + args.getString(ARG_ASSET_PATH)).into(photoView);
        titleView.setText(args.getString(ARG_TITLE));
        captionView.setText(args.getString(ARG_CAPTION));
        setCaptionsVisible(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);
        // Registering the photo lets a long press open the host activity's context menu for it.
        registerForContextMenu(photoView);
        return view;
    }

    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Storing the flag first means the next onCreateView, after the page's views are rebuilt,
        // uses the latest state.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        // titleView is null until onCreateView runs, so before then only the stored flag changes.
        if (titleView == null) {
            return;
        }
        int visibility = visible ? View.VISIBLE : View.GONE;
        for (View v : new View[]{titleView, captionView}) {
            // Only a view whose visibility really changes fades, over 300 ms; repeating the
            // current state shows no flash.
            if (animate && v.getVisibility() != visibility) {
                AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
                fade.setDuration(300);
                v.startAnimation(fade);
            }
            v.setVisibility(visibility);
        }
    }
}
