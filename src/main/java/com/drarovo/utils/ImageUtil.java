/*
 * Loads remote images by URL through the app's Glide entry point into three kinds of destination:
 * plain ImageViews, a PinView that shows a progress indicator while loading, and TabLayout tab
 * icons. Each call starts an asynchronous request tied to the given Context and returns at once.
 * Results arrive later, either through Glide's own ImageView binding or through an anonymous
 * SimpleTarget callback. No request here writes to Glide's disk cache.
 */
package com.drarovo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarovo.R;
import com.drarovo.application.GlideApp;
import com.drarovo.image.PinView;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.google.android.material.tabs.TabLayout;

public class ImageUtil {

    /**
     * One no-image drawable covers three cases: it shows while loading, when the request fails,
     * and when url is null. DiskCacheStrategy.NONE keeps the result out of the disk cache, so
     * later loads of the same url fetch it again.
     */
    public static void load(Context context, String url, ImageView imageView) {
        GlideApp.with(context)
                .load(url)
                .error(R.drawable.selector_entity_no_image)
                .fallback(R.drawable.selector_entity_no_image)
                .placeholder(R.drawable.selector_entity_no_image)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /**
     * The caller's placeholder shows while loading, and no error or fallback drawable is set.
     * centerCrop scales the image to fill the view and crops what overflows.
     */
    public static void loadWithPlaceholder(Context context, String url, int placeholder, ImageView imageView) {
        GlideApp.with(context)
                .load(url)
                .placeholder(placeholder)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);

    }

    /**
     * override with one value asks Glide for a square target of dimen by dimen pixels instead of
     * the view's measured size. For example, 120 requests 120x120.
     */
    public static void load(Context context, String url, int dimen, ImageView imageView) {
        GlideApp.with(context)
                .load(url)
                .error(R.drawable.selector_entity_no_image)
                .fallback(R.drawable.selector_entity_no_image)
                .placeholder(R.drawable.selector_entity_no_image)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(dimen)
                .into(imageView);
    }

    public static void load(Context ctx, String imageUrl, PinView imageChart) {

        // The progress indicator shown on load start is hidden on both the success and the failure
        // path. It therefore goes away whether the bitmap arrives or the load fails.
        GlideApp.with(ctx).asBitmap().load(imageUrl).into(new SimpleTarget() {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
                MaterialProgressFactory.show(ctx);
            }

            // Raw target: forward to the typed handler below
            @Override
            public void onResourceReady(Object resource, Transition transition) {
                onResourceReady((Bitmap) resource, transition);
            }

            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition transition) {
                MaterialProgressFactory.hide();
                // The bitmap is wrapped as an ImageSource for PinView, and its rotation is then
                // taken from the image's EXIF data.
                imageChart.setImage(ImageSource.bitmap(resource));
                imageChart.setOrientation(PinView.ORIENTATION_USE_EXIF);

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                MaterialProgressFactory.hide();
                LogService.toast(ctx, "Could not load image, please try again!");
            }
        });
    }

    public static void load(Context context, String url, TabLayout.Tab tabItem) {
        GlideApp.with(context)
                .asDrawable()
                .load(url)
                .into(new SimpleTarget() {
                    // Raw target: forward to the typed handler below
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        onResourceReady((Drawable) resource, transition);
                    }

                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition transition) {
                        // Only success is handled: the loaded drawable becomes the tab's icon, and
                        // a failed load leaves the tab unchanged.
                        tabItem.setIcon(resource);
                    }
                });
    }
}
