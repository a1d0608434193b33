/*
 * Parameterized Robolectric tests that open each gallery screen at photo position 1, pick
 * set-as-wallpaper from its menu and check where the app goes next. With write permission it
 * copies the second photo into a "Keep Calm Backgrounds" folder, inserts that copy into MediaStore
 * and starts a chooser wrapping ACTION_ATTACH_DATA. Without permission it requests it, or first
 * shows a rationale dialog. When intents must resolve, it falls back to the system wallpaper
 * picker, then to setting the photo itself. Each test sets up permissions and package-manager
 * state before open(), and chooseSetAsWallpaper() needs the activity that open() builds.
 */
package com.mivorio.dev438479.app413083;

import static com.mivorio.dev438479.app413083.ScreenTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** Set as wallpaper on the second photo, from each grid's long-press menu and each detail screen's options menu. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WallpaperFlowTest {

    /**
     * Eight runs: four galleries, each as a grid screen and as its "_Content" detail screen; "{0}"
     * names each run after its screen.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] { { "Gallery50496" }, { "Gallery50496_Content" },
                { "Gallery67864" }, { "Gallery67864_Content" }, { "Gallery75800" },
                { "Gallery75800_Content" }, { "Gallery76979" }, { "Gallery76979_Content" } });
    }

    /**
     * Simple class name of the activity under test, resolved against this package in open().
     */
    private final String screen;
    private Application app;
    private Activity activity;

    public WallpaperFlowTest(String screen) {
        this.screen = screen;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void open() throws Exception {
        // asSubclass throws ClassCastException if the named class is not an Activity, so a wrong
        // parameter fails here.
        Class<? extends Activity> screenClass = Class.forName(getClass().getPackage().getName() + "." + screen).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(screenClass, new Intent(app, screenClass).putExtra("index_position", 1)).setup().get();
        // Runs work posted during setup so the toolbar menu and grid children exist before a menu
        // item is chosen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseSetAsWallpaper() {
        // Detail screens act through the toolbar's options menu; grid screens build the long-press
        // menu of child 1 and pick its group-1 item, which is null if that group has no item.
        if (screen.endsWith("_Content")) {
            ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.set_as_wallpaper, 0);
        } else {
            RecyclerView recycler = activity.findViewById(R.id.recycler);
            activity.onContextItemSelected(itemOfGroup(contextMenu(recycler.getChildAt(1)), 1));
        }
    }

    private void assertSetAsChooserForCopyOfSecondPhoto() throws Exception {
        Intent setAs = chosenIntent(activity);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The copy is taken to be the newest insert, so any later insert would make this check
        // read the wrong row.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        ShadowContentResolver.InsertStatement row = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        File copy = new File(row.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("Keep Calm Backgrounds", copy.getParentFile().getName());
        // substring(0, 12) drops "_Content", so "Gallery50496_Content" gives "Gallery50496", and
        // asset() maps that to "Gallery50496/gallery_413083_438479_50496/photo2.jpg".
        assertArrayEquals(assetBytes(asset(screen.substring(0, 12), 2)), Files.readAllBytes(copy.toPath()));
        // The regex strips a trailing numeric id such as "/17", so the chooser's data must be a
        // row under the external images URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), setAs.getData().toString().replaceAll("/\\d+$", ""));
    }

    @Test
    public void permissionHeldStartsSetAsChooserForCopiedPhoto() throws Exception {
        // Granted before open(), so choosing the item goes straight to the copy without a request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        chooseSetAsWallpaper();
        assertSetAsChooserForCopyOfSecondPhoto();
    }

    @Test
    public void permissionRequestedAndOnlyAGrantGoesOn() throws Exception {
        open();
        chooseSetAsWallpaper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
        String[] permissions = request.requestedPermissions;
        // Drains one started activity so the null check below sees only starts caused by the two
        // refusals.
        shadowOf(activity).getNextStartedActivity();
        activity.onRequestPermissionsResult(request.requestCode, permissions, new int[] { PackageManager.PERMISSION_DENIED });
        // An empty result array must not go on either, just like an explicit denial.
        activity.onRequestPermissionsResult(request.requestCode, permissions, new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Granted in the shadow as well as in the results, so the grant holds whichever of the two
        // the activity checks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
        assertSetAsChooserForCopyOfSecondPhoto();
    }

    @Test
    public void rationaleDialogRequestsOnlyOnItsPositiveButton() throws Exception {
        // Rationale set to true makes the activity show its dialog before any permission request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        open();
        chooseSetAsWallpaper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // A second attempt shows a new dialog, so the latest one is fetched again before its
        // positive button is pressed.
        chooseSetAsWallpaper();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
        shadowOf(activity).getNextStartedActivity();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
        assertSetAsChooserForCopyOfSecondPhoto();
    }

    @Test
    public void withoutSetAsAppTheSystemPickerOpens() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With checkActivities on, an intent with no registered handler fails to resolve, so
        // ATTACH_DATA has no app and only the picker added below can resolve.
        shadowOf(app).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "WallpaperPicker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        open();
        chooseSetAsWallpaper();
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutSetAsAppOrPickerThePhotoIsSetDirectly() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).checkActivities(true);
        open();
        chooseSetAsWallpaper();
        // No picker is registered, so the photo is set through WallpaperManager and the shadow
        // holds a system bitmap.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // No toast may show until the ACTION_WALLPAPER_CHANGED broadcast arrives; only then is the
        // success text expected.
        assertNull(ShadowToast.getLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = UnreadableWallpaperStream.class)
    public void unreadablePhotoShowsFailureAndNoSuccess() throws Exception {
        // The shadow makes setStream throw IOException, so the failure toast must appear at once.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).checkActivities(true);
        open();
        chooseSetAsWallpaper();
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast sent after a failure must add no success toast, leaving exactly one toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
