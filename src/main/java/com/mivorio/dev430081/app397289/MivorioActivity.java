/*
 * Runs one onCreate order for every screen, steered by overridable hooks: the detail overlay
 * first, then the subclass's layout, then the up arrow. Each hook defaults to off, so a subclass
 * overriding none gets no overlay and no up arrow.
 */
package com.mivorio.dev430081.app397289;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: applies the detail theme overlay, sets the subclass's content view
 * and the action bar's title and up arrow.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The overlay must go on before super.onCreate and setContentView so that the inflated
        // views use its attributes.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is set only when the subclass opts into a toolbar and an action bar exists;
        // otherwise it keeps the theme's setting.
        if (isToolbarEnabled() && actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected void setToolbarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        }
    }

    public void onDelayedAdLoad() {
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return false;
    }

    protected boolean isParentReachable() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    public static class ThemeHelper {
        /**
         * Ignores themeName; reachable means at least one parent class name, which the default
         * empty array never gives.
         */
        public boolean isParentReachable(MivorioActivity activity, String themeName) {
            return activity.getParentClassNamesArray().length > 0;
        }
    }
}
