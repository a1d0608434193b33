package com.mivorio.dev438479.app413083.ads;

/** Where on a screen an ad is shown. */
public enum AdPlacement {
    BANNER,
    CONTENT
}
