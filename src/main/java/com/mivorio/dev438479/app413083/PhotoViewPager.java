package com.mivorio.dev438479.app413083;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The detail screens' pager of photos. */
public class PhotoViewPager extends ViewPager {

    /** Listener for a page change made by hand; the screens clear it once a page is selected. */
    public OnPageChangeListener onPageManuallyChangeListener;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
