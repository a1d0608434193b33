package com.mivorio.dev438479.app413083;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivorio.dev438479.app413083.ads.AdPlacement;

/**
 * Stand-in for the ad network's banner, which is not rebuilt here: it puts a plain placeholder
 * banner into the given layout, in place of whatever the layout held.
 */
public final class AdBanner {

    private AdBanner() {
    }

    public static void load(Activity activity, LinearLayout layout, AdPlacement placement) {
        TextView banner = new TextView(activity);
        banner.setText(R.string.ad_placeholder);
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
        banner.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        banner.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                activity.getResources().getDisplayMetrics()));
        layout.removeAllViews();
        layout.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
