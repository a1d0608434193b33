/*
 * Runs each of the four grids, started the way the home screen starts them: through the manifest's
 * launcher entry whose class name ends in the gallery name. create stops after onCreate so a test
 * can look at the screen before the later lifecycle steps, and launch runs those steps too. The
 * tests cover the banner, the toolbar, the drawn thumbnails and their spacing, tap-to-detail, and
 * sharing from the long-press menu.
 */
package com.mivorio.dev438479.app413083;

import static com.mivorio.dev438479.app413083.ScreenTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collection;

/** The four grids, each started from its launcher entry. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GridScreensTest {

    /**
     * {0} labels each run with its gallery name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> grids() {
        return Arrays.asList(new Object[][] { { "Gallery50496" }, { "Gallery67864" }, { "Gallery75800" }, { "Gallery76979" } });
    }

    private final String gallery;
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private RecyclerView recycler;

    public GridScreensTest(String gallery) {
        this.gallery = gallery;
    }

    private void launch() throws Exception {
        // The steps setup would run, split because create must hand back its controller first.
        create().start().postCreate(null).resume().visible();
    }

    private ActivityController<? extends Activity> create() throws Exception {
        // setPackage limits the query to this app's own launcher entries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // The leading dot matches the exact class name only, not a longer name that merely
            // ends in the gallery name.
            if (entry.activityInfo.name.endsWith("." + gallery)) {
                Class<? extends Activity> screen = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller =
                        Robolectric.buildActivity(screen, new Intent(launcher).setClassName(app, entry.activityInfo.name)).create();
                activity = controller.get();
                // The recycler is read right after onCreate, so it can be checked before resume.
                recycler = activity.findViewById(R.id.recycler);
                return controller;
            }
        }
        // Fails when the manifest has no launcher entry for the gallery.
        throw new AssertionError("no launcher entry for " + gallery);
    }

    @Test
    public void launcherEntryShowsTitleWithoutUpAndABanner() throws Exception {
        ActivityController<? extends Activity> controller = create();
        LinearLayout ads = activity.findViewById(R.id.contentAdLayout);
        // After onCreate alone there is one banner.
        assertEquals(1, ads.getChildCount());
        View firstBanner = ads.getChildAt(0);
        // After the first resume, MivorioActivity posts onDelayedAdLoad once; idling runs it, and
        // it must swap in a new banner rather than add a second one.
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ads.getChildCount());
        assertNotSame("the delayed ad load puts a new banner", firstBanner, ads.getChildAt(0));
        ActionBar toolbar = ((MivorioActivity) activity).getSupportActionBar();
        // The expected title is the string resource "<gallery>_activity_title".
        assertEquals(app.getString(app.getResources().getIdentifier(gallery + "_activity_title", "string", app.getPackageName())), toolbar.getTitle());
        // A launcher entry is a top screen, so ParentChecker gives it no Up.
        assertEquals(0, toolbar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void thumbnailsAreDrawnFromTheIndexAssetsInARGB8888() throws Exception {
        launch();
        assertTrue(recycler.getLayoutManager() instanceof GridLayoutManager);
        int count = recycler.getAdapter().getItemCount();
        // Each gallery shows three photos.
        assertEquals(3, count);
        // Glide delivers bitmaps later, so the looper is idled until every child shows a
        // thumbnail.
        idleUntil(() -> drawnThumbnails(recycler) == recycler.getChildCount());
        assertEquals(count, recycler.getChildCount());
        for (int i = 0; i < count; i++) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
            // Child i shows photo i + 1, decoded here straight from the asset for comparison.
            Bitmap asset = BitmapFactory.decodeStream(app.getAssets().open(asset(gallery, i + 1)));
            assertEquals("GlideConfiguration's decode format", Bitmap.Config.ARGB_8888, shown.getConfig());
            // One pixel, at (5, 5), is compared between the thumbnail and the decoded asset.
            assertEquals(asset.getPixel(5, 5), shown.getPixel(5, 5));
        }
        Rect offsets = new Rect();
        recycler.getDecoratedBoundsWithMargins(recycler.getChildAt(0), offsets);
        // Expects the 4 dp spacing; Math.round here agrees with the decoration's truncating cast
        // whenever 4 × density is whole, for example 4 px at density 1.0.
        int spacing = Math.round(4 * app.getResources().getDisplayMetrics().density);
        assertEquals(recycler.getChildAt(0).getLeft() - spacing, offsets.left);
    }

    @Test
    public void tapOpensTheDetailScreenAtThatPosition() throws Exception {
        launch();
        // The third thumbnail sits at position 2.
        recycler.getChildAt(2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The detail class is the package plus "<gallery>_Content", and index_position keeps the
        // zero-based position.
        assertEquals(activity.getPackageName() + "." + gallery + "_Content", detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("index_position", -1));
    }

    @Test
    public void shareStreamsThePressedPhotoThroughTheAssetProvider() throws Exception {
        launch();
        // Group 3 of the second thumbnail's long-press menu shares photo 2.
        activity.onContextItemSelected(itemOfGroup(contextMenu(recycler.getChildAt(1)), 3));
        Intent send = chosenIntent(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Grids share straight from the asset provider, unlike the detail screens, which share
        // through the FileProvider.
        assertEquals("com.mivorio.dev438479.app413083.provider.FileAssetProvider", stream.getAuthority());
        assertArrayEquals(assetBytes(asset(gallery, 2)), bytes(app.getContentResolver().openInputStream(stream)));
    }
}
