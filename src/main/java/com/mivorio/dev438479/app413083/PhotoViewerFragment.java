/*
 * Builds one page of the detail pager from its argument Bundle. newInstance stores the asset,
 * title, caption and caption flag there and hands over the ImageCache. onCreate makes sure a cache
 * is set, and onCreateView shows the cached photo or lets an ImageLoadTask draw it later, then
 * applies the caption flag. setCaptionVisible writes the flag back into the arguments before it
 * touches any view, so the Bundle holds the current state, not just the starting one.
 */
package com.mivorio.dev438479.app413083;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a detail screen: the photo, its title and its caption. A long press on the photo
 * opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    /**
     * Argument keys; CAPTIONS_VISIBLE is rewritten on every setCaptionVisible call.
     */
    private static final String ASSET = "asset";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * Kept as a plain field, not in the arguments, so a page the framework rebuilds starts without
     * it.
     */
    private ImageCache imageCache;
    /**
     * Null until onCreateView runs; setCaptionVisible uses this to skip the views.
     */
    private TextView titleView;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String asset, String title, String caption, boolean captionsVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET, asset);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (imageCache == null) {
            // A page the pager restored after recreation was not built by newInstance.
            imageCache = ImageCache.getInstance(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        String asset = getArguments().getString(ASSET);
        ImageView photo = view.findViewById(R.id.photo);
        // The tag goes on before the load starts, because ImageLoadTask only draws onto a view
        // whose tag equals its asset.
        photo.setTag(asset);
        BitmapDrawable drawable = imageCache.getDrawable(asset, new ImageLoadTask(photo, asset));
        // On a cache miss getDrawable returns null and the photo stays empty until the task's
        // bitmap arrives.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
        registerForContextMenu(photo);
        titleView = view.findViewById(R.id.title);
        titleView.setText(getArguments().getString(TITLE));
        captionView = view.findViewById(R.id.caption);
        captionView.setText(getArguments().getString(CAPTION));
        // No fade here, since the page is not yet on screen.
        setCaptionVisible(getArguments().getBoolean(CAPTIONS_VISIBLE), false);
        return view;
    }

    /** Shows or hides the title and caption, fading them when animate is set. */
    public void setCaptionVisible(final boolean visible, boolean animate) {
        // Stored even when there are no views yet, so a page built later, or restored after
        // recreation, starts in the latest state.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        if (titleView == null) {
            return;
        }
        for (final View view : new View[] { titleView, captionView }) {
            // Stops a fade still running so its end action can't undo the new state.
            view.animate().cancel();
            if (animate) {
                view.setVisibility(View.VISIBLE);
                // Hiding starts from alpha 1 and fades to 0, then the end action sets GONE;
                // showing starts from 0 and ends VISIBLE.
                view.setAlpha(visible ? 0f : 1f);
                view.animate().alpha(visible ? 1f : 0f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                });
            } else {
                // Resets alpha, which a cancelled fade may have left part way.
                view.setAlpha(1f);
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
