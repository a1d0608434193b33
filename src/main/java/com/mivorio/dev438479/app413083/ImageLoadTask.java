package com.mivorio.dev438479.app413083;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads one asset through Glide. On arrival the drawable goes into the ImageCache, and onto the
 * view while the view's tag still names this asset (a recycled view may wait for another one).
 */
public class ImageLoadTask extends SimpleTarget<Bitmap> {

    private final ImageView view;
    private final String asset;
    private ImageCache cache;

    public ImageLoadTask(ImageView view, String asset) {
        this.view = view;
        this.asset = asset;
    }

    void start(ImageCache cache) {
        this.cache = cache;
        Glide.with(view.getContext().getApplicationContext())
                .load(Uri.parse("file:///android_asset/" + asset))
                .asBitmap()
                .into(this);
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        cache.put(asset, drawable);
        if (asset.equals(view.getTag())) {
            view.setImageDrawable(drawable);
        }
    }
}
