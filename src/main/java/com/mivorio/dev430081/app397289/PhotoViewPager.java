/*
 * Adds only a touchTarget field to ViewPager; the one constructor serves inflation from XML.
 */
package com.mivorio.dev430081.app397289;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PhotoViewPager extends ViewPager {
    View touchTarget;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
