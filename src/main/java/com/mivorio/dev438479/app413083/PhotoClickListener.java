package com.mivorio.dev438479.app413083;

/** Receives taps on grid thumbnails. */
public interface PhotoClickListener {
    void onPhotoClick(int position);
}
