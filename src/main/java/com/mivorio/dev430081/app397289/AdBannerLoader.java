/*
 * Stand-in for the ad network's banner loader: no ad SDK is in this build, so no ad is requested
 * and the banner area is hidden.
 */
package com.mivorio.dev430081.app397289;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public class AdBannerLoader {
    /**
     * Uses neither activity nor placement; it only sets adLayout to GONE so the banner takes no
     * space, and skips a null layout.
     */
    public static void load(Activity activity, LinearLayout adLayout, AdConfig.Placement placement) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
