package com.drarovo.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;

import java.io.File;

/**
 * Static entry points that delegate to Glide and return {@link GlideRequests}.
 */
public final class GlideApp {
    /**
     * Static methods only; no instances.
     */
    private GlideApp() {}

    @SuppressLint("VisibleForTests")
    public static void enableHardwareBitmaps() {
        c_2.c();
    }

    public static c_2 get(Context context) {
        return c_2.d(context);
    }

    public static File getPhotoCacheDir(Context context) {
        return c_2.k(context);
    }

    public static File getPhotoCacheDir(Context context, String cacheName) {
        return c_2.l(context, cacheName);
    }

    @Deprecated
    @SuppressLint("VisibleForTests")
    public static void init(c_2 glide) {
        c_2.q(glide);
    }

    @SuppressLint("VisibleForTests")
    public static void init(Context context, d_2 builder) {
        c_2.p(context,builder);
    }

    @SuppressLint("VisibleForTests")
    public static void tearDown() {
        c_2.v();
    }

    public static GlideRequests with(Context context) {
        // These casts throw ClassCastException if the returned object is not a GlideRequests.
        return (GlideRequests) c_2.B(context);
    }

    public static GlideRequests with(Activity activity) {
        return (GlideRequests) c_2.z(activity);
    }

    public static GlideRequests with(androidx.fragment.app.FragmentActivity activity) {
        return (GlideRequests) c_2.E(activity);
    }

    @Deprecated
    public static GlideRequests with(android.app.Fragment fragment) {
        return (GlideRequests) c_2.A(fragment);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) c_2.D(fragment);
    }

    public static GlideRequests with(View view) {
        return (GlideRequests) c_2.C(view);
    }
}
