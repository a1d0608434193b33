package com.mivorio.dev438479.app413083;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of every screen: applies the detail overlay, sets the layout, makes the layout's toolbar
 * the action bar with Up where a parent is reachable, and runs onDelayedAdLoad once after the
 * first resume.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether a screen has a parent to go Up to: every screen except the top screens that
     * getParentClassNamesArray names.
     */
    public static class ParentChecker {
        public boolean isReachable(MivorioActivity activity, String toolbarStyle) {
            return !Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
        }
    }

    private boolean delayedAdLoadPosted = false;

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /** The theme overlay for detail screens; this app has no background image. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void setToolbarTitle(int resId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(resId);
        }
    }

    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!delayedAdLoadPosted) {
            delayedAdLoadPosted = true;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    onDelayedAdLoad();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up returns to the grid that opened this screen, which is below it in the task.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
