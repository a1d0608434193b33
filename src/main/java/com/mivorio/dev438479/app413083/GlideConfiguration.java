package com.mivorio.dev438479.app413083;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a {
    @Override
    public void a(f_2 builder) {
        // Decode with full 32-bit color; a 1080x1920 photo then needs about 8.3 MB.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
