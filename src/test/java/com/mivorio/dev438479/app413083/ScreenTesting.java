package com.mivorio.dev438479.app413083;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/** What the screen tests share: waiting for the main looper, menus, intents and bytes. */
final class ScreenTesting {

    private ScreenTesting() {
    }

    /** Runs the main looper until the condition holds; Glide delivers from its own threads. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many of the grid's laid-out thumbnails show a drawable. */
    static int drawnThumbnails(RecyclerView grid) {
        int drawn = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) {
                drawn++;
            }
        }
        return drawn;
    }

    static String asset(String gallery, int photo) {
        return gallery + "/gallery_413083_438479_" + gallery.substring(7) + "/photo" + photo + ".jpg";
    }

    static byte[] assetBytes(String asset) throws IOException {
        return bytes(RuntimeEnvironment.getApplication().getAssets().open(asset));
    }

    static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Builds the long-press menu of a view the way the window does. */
    static ContextMenu contextMenu(View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        return menu;
    }

    static MenuItem itemOfGroup(ContextMenu menu, int groupId) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == groupId) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** The intent inside the chooser that the activity started last. */
    static Intent chosenIntent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no chooser started", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
