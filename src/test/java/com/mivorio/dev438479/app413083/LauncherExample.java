/*
 * For each launcher entry of the app's manifest, builds the intent a launcher would send and runs
 * the screen through setup. It then waits for the thumbnails and prints the entry's label, the
 * toolbar title and how many thumbnails were drawn. Nothing is asserted, so the output is a
 * printout, not a check.
 */
package com.mivorio.dev438479.app413083;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, outside the default test run: does the launcher's part for
 * each launcher entry of the manifest and prints what the screen shows.
 * Run: mvn -q test -Dtest=LauncherExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {

    @Test
    public void startEachLauncherEntry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own launcher entries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // Class.forName needs the entry to name a class of the app, and asSubclass throws when
            // that class is not an Activity.
            Class<? extends Activity> screen = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            Intent start = new Intent(launcher).setClassName(app, entry.activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Activity activity = Robolectric.buildActivity(screen, start).setup().get();
            RecyclerView grid = activity.findViewById(R.id.recycler);
            // Glide draws later, so the looper is idled until every child shows a thumbnail.
            ScreenTesting.idleUntil(() -> ScreenTesting.drawnThumbnails(grid) == grid.getChildCount());
            System.out.println(entry.loadLabel(app.getPackageManager()) + ": toolbar \""
                    + ((AppCompatActivity) activity).getSupportActionBar().getTitle() + "\", "
                    + ScreenTesting.drawnThumbnails(grid) + " of " + grid.getAdapter().getItemCount() + " thumbnails drawn");
        }
    }
}
