package com.mivorio.dev821064.app970941;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(GlideBuilder builder) {
        // ARGB_8888 keeps full colour and alpha at four bytes per pixel.
        DecodeFormat decodeFormat = DecodeFormat.PREFER_ARGB_8888;
        builder.g = decodeFormat;
    }
}
