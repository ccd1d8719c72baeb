package com.mivorio.dev430081.app397289;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void a(GlideBuilder builder) {
        // Prefers 32-bit ARGB decoding, 4 bytes per pixel, so a 1000x1000 image takes about 4 MB.
        builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
    }
}
