/*
 * Registers the app-wide Glide module; applyOptions defers entirely to the superclass, so the
 * builder keeps Glide's defaults.
 */
package com.drarovo.application;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

import com.bumptech.glide.module.AppGlideModule;

public class MyGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
    }
}
