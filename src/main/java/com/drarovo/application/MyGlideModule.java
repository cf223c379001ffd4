package com.drarovo.application;

import android.content.Context;

import com.bumptech.glide.d_2;

import l1.a_2;

/**
 * Adds nothing beyond what the base applyOptions already does.
 */
public class MyGlideModule extends a_2 {
    @Override
    public void applyOptions(Context context, d_2 builder) {
        super.applyOptions(context, builder);
    }
}
