/*
 * Runs each of the four detail screens, opened as a grid tap opens it: the class
 * "<gallery>_Content" with an index_position extra. open must run first, since it sets the
 * controller and activity that the other helpers read. Photos are numbered from 1 and pager
 * positions from 0, so position 1 shows photo 2. The tests cover the pager, the toolbar menu and
 * Up, the caption state across page changes and recreation, sharing, and the wallpaper actions.
 */
package com.mivorio.dev438479.app413083;

import static com.mivorio.dev438479.app413083.ScreenTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/** The four detail screens, each opened as its grid opens it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * {0} labels each run with its gallery name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> galleries() {
        return Arrays.asList(new Object[][] { { "Gallery50496" }, { "Gallery67864" }, { "Gallery75800" }, { "Gallery76979" } });
    }

    private final String gallery;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends MivorioActivity> controller;
    private MivorioActivity activity;

    public DetailScreensTest(String gallery) {
        this.gallery = gallery;
    }

    @Before
    public void forgetFileProviderRoots() {
        // FileProvider caches its roots statically, but each test has a new files dir.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private void open(int position) throws Exception {
        Class<? extends MivorioActivity> screen = Class.forName(getClass().getPackage().getName() + "." + gallery + "_Content")
                .asSubclass(MivorioActivity.class);
        // setup drives create through resume; idling the main looper then runs posted work, such
        // as the delayed ad load MivorioActivity posts after the first resume.
        controller = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("index_position", position)).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.pager);
    }

    /** The live page showing the given photo. */
    private View page(int photo) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Pages without a view are skipped, so only a page that is drawn counts.
            if (asset(gallery, photo).equals(fragment.getArguments().getString("asset")) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page for photo " + photo);
    }

    private Menu optionsMenu() {
        // The options menu lives on the layout's toolbar.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private String[] titles() {
        // The titles array is found by its name, "<gallery>_photo_titles".
        return app.getResources().getStringArray(app.getResources().getIdentifier(gallery + "_photo_titles", "array", app.getPackageName()));
    }

    @Test
    public void opensAtIndexPositionWithItsTitleMenuAndUp() throws Exception {
        open(2);
        assertEquals(2, pager().getCurrentItem());
        // Expects a 16 dp page margin, truncated to pixels.
        assertEquals((int) (16 * app.getResources().getDisplayMetrics().density), pager().getPageMargin());
        // titles()[2] is photo 3's title: the array counts from 0 and photos from 1.
        assertEquals(titles()[2], ((android.widget.TextView) page(3).findViewById(R.id.title)).getText().toString());
        // The captions item is not in the menu; captionStateSurvivesRecreation reaches it through
        // onOptionsItemSelected.
        assertNull("captionsDefault is false", optionsMenu().findItem(R.id.captions));
        assertNotNull(optionsMenu().findItem(R.id.set_as_wallpaper));
        assertNotNull(optionsMenu().findItem(R.id.share).getIcon());
        ActionBar toolbar = activity.getSupportActionBar();
        // Up is shown, and selecting home must finish the screen.
        assertNotEquals(0, toolbar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageChangePushesTheCaptionStateToThePages() throws Exception {
        open(0);
        // At position 0, photo 2 is the neighbouring page the pager already holds.
        View next = page(2);
        ((PhotoViewerFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() == next).findFirst().get()).setCaptionVisible(true, false);
        assertEquals(View.VISIBLE, next.findViewById(R.id.caption).getVisibility());
        // Changing page must push the screen's hidden state onto the pages, overriding the page's
        // own flag for both title and caption.
        pager().setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, next.findViewById(R.id.caption).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.title).getVisibility());
    }

    @Test
    public void shareStreamsTheCurrentPhotoThroughTheFileProvider() throws Exception {
        open(1);
        optionsMenu().performIdentifierAction(R.id.share, 0);
        // The shared stream must come from the app's FileProvider (package name + ".provider"),
        // not from the asset provider the grids use.
        Intent send = chosenIntent(activity);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        // Position 1 shares photo 2.
        assertArrayEquals(assetBytes(asset(gallery, 2)), bytes(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void shareThatCantCopyThePhotoStartsNothing() throws Exception {
        open(1);
        // A plain file in place of the files dir makes the copy fail; the screen must then start
        // nothing and stay open.
        File files = activity.getFilesDir();
        // The copy for sharing can't be written: a plain file stands where the files dir was.
        assertTrue(files.delete() && files.createNewFile());
        optionsMenu().performIdentifierAction(R.id.share, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void longPressMenuSetsTheCurrentPhotoAsWallpaper() throws Exception {
        // Granted before opening; with it, the group 1 item must end at the set-as chooser.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(1);
        ContextMenu menu = contextMenu(page(2).findViewById(R.id.photo));
        // Group 3 holds the share item and group 1 the wallpaper item, whose result is
        // ACTION_ATTACH_DATA, the intent WallpaperHelper.prefersChooser queries.
        assertNotNull(itemOfGroup(menu, 3));
        activity.onContextItemSelected(itemOfGroup(menu, 1));
        assertEquals(Intent.ACTION_ATTACH_DATA, chosenIntent(activity).getAction());
    }

    @Test
    public void captionStateSurvivesRecreation() throws Exception {
        open(1);
        assertEquals(View.GONE, page(2).findViewById(R.id.title).getVisibility());
        // Captions start hidden at position 1; selecting the captions item turns them on.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        shadowOf(Looper.getMainLooper()).idle();
        // recreate rebuilds the activity and its pages, and the shown state must carry over to
        // both title and caption.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page(2).findViewById(R.id.title).getVisibility());
        assertEquals(View.VISIBLE, page(2).findViewById(R.id.caption).getVisibility());
    }

    @Test
    public void deviceThatCantSetWallpaperGetsNoWallpaperActions() throws Exception {
        // With wallpaper unsupported, DeviceCheck.isWallpaperBlocked returns true, so the
        // wallpaper items must go from both menus while share stays.
        shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
        open(1);
        assertNull(optionsMenu().findItem(R.id.set_as_wallpaper));
        assertNotNull(optionsMenu().findItem(R.id.share));
        ContextMenu menu = contextMenu(page(2).findViewById(R.id.photo));
        assertNull(itemOfGroup(menu, 1));
        assertNotNull(itemOfGroup(menu, 3));
    }
}
