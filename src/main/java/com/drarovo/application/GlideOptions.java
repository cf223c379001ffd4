/*
 * A RequestOptions subclass whose every builder method returns GlideOptions, so option chains keep
 * the subtype. Each override only calls the superclass and casts, which holds because the
 * superclass returns this instance or a clone of it, and a clone keeps the runtime class. The
 * static factories build a fresh instance with one option set, except the six that take no
 * argument, which lazily create one shared instance each. Those shared instances are made
 * autoClone, so any later change returns a modified copy and leaves the cached one as it was.
 */
package com.drarovo.application;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * The {@link RequestOptions} implementation for this library, with every option method returning
 * {@code GlideOptions}.
 */
public final class GlideOptions extends RequestOptions {
    /**
     * Filled by the matching factory on its first call and returned on every later call; autoClone
     * keeps it from being changed.
     */
    private static GlideOptions fitCenterTransform0;
    private static GlideOptions centerInsideTransform1;
    private static GlideOptions centerCropTransform2;
    private static GlideOptions circleCropTransform3;
    private static GlideOptions noTransformation4;
    private static GlideOptions noAnimation5;

    /**
     * @see RequestOptions#sizeMultiplier(float)
     */
    public static GlideOptions sizeMultiplierOf(float value) {
        // A new instance on every call, so the result is never shared between callers, unlike the
        // cached transforms below.
        return new GlideOptions().sizeMultiplier(value);
    }

    /**
     * @see RequestOptions#diskCacheStrategy(DiskCacheStrategy)
     */
    public static GlideOptions diskCacheStrategyOf(DiskCacheStrategy value) {
        return new GlideOptions().diskCacheStrategy(value);
    }

    /**
     * @see RequestOptions#priority(com.bumptech.glide.Priority)
     */
    public static GlideOptions priorityOf(com.bumptech.glide.Priority value) {
        return new GlideOptions().priority(value);
    }

    /**
     * @see RequestOptions#placeholder(Drawable)
     */
    public static GlideOptions placeholderOf(Drawable value) {
        return new GlideOptions().placeholder(value);
    }

    /**
     * @see RequestOptions#placeholder(int)
     */
    public static GlideOptions placeholderOf(int value) {
        return new GlideOptions().placeholder(value);
    }

    /**
     * @see RequestOptions#error(Drawable)
     */
    public static GlideOptions errorOf(Drawable value) {
        return new GlideOptions().error(value);
    }

    /**
     * @see RequestOptions#error(int)
     */
    public static GlideOptions errorOf(int value) {
        return new GlideOptions().error(value);
    }

    /**
     * @see RequestOptions#skipMemoryCache(boolean)
     */
    public static GlideOptions skipMemoryCacheOf(boolean value) {
        return new GlideOptions().skipMemoryCache(value);
    }

    /**
     * @see RequestOptions#override(int, int)
     */
    public static GlideOptions overrideOf(int width, int height) {
        // Overrides the target's width and height in pixels.
        return new GlideOptions().override(width, height);
    }

    /**
     * @see RequestOptions#override(int)
     */
    public static GlideOptions overrideOf(int size) {
        // Same as passing size for both width and height.
        return new GlideOptions().override(size);
    }

    /**
     * @see RequestOptions#signature(Key)
     */
    public static GlideOptions signatureOf(Key value) {
        return new GlideOptions().signature(value);
    }

    /**
     * @see RequestOptions#timeout(int)
     */
    public static GlideOptions timeoutOf(int value) {
        // Timeout in milliseconds for network loads.
        return new GlideOptions().timeout(value);
    }

    /**
     * @see RequestOptions#encodeFormat(Bitmap.CompressFormat)
     */
    public static GlideOptions encodeFormatOf(Bitmap.CompressFormat value) {
        return new GlideOptions().encodeFormat(value);
    }

    /**
     * @see RequestOptions#encodeQuality(int)
     */
    public static GlideOptions encodeQualityOf(int value) {
        // Encode quality on a 0 to 100 scale.
        return new GlideOptions().encodeQuality(value);
    }

    /**
     * @see RequestOptions#frame(long)
     */
    public static GlideOptions frameOf(long value) {
        // Selects the video frame at this time, in microseconds.
        return new GlideOptions().frame(value);
    }

    /**
     * @see RequestOptions#format(DecodeFormat)
     */
    public static GlideOptions formatOf(DecodeFormat value) {
        return new GlideOptions().format(value);
    }

    /**
     * @see RequestOptions#downsample(DownsampleStrategy)
     */
    public static GlideOptions downsampleOf(DownsampleStrategy value) {
        return new GlideOptions().downsample(value);
    }

    /**
     * @see RequestOptions#decode(Class)
     */
    public static GlideOptions decodeTypeOf(Class<?> value) {
        return new GlideOptions().decode(value);
    }

    /**
     * @see RequestOptions#set(Option, Object)
     */
    public static <T> GlideOptions option(Option<T> option, T value) {
        // The type parameter ties the value's type to the option's type, so a mismatched value
        // does not compile.
        return new GlideOptions().set(option, value);
    }

    /**
     * @see RequestOptions#centerCrop()
     */
    public static GlideOptions centerCropTransform() {
        // Only the first call builds the instance; because it is autoClone, chaining on the
        // returned object yields a copy instead of altering the cache.
        if (centerCropTransform2 == null) {
            centerCropTransform2 =
                    new GlideOptions().centerCrop().autoClone();
        }
        return centerCropTransform2;
    }

    /**
     * @see RequestOptions#centerInside()
     */
    public static GlideOptions centerInsideTransform() {
        if (centerInsideTransform1 == null) {
            centerInsideTransform1 =
                    new GlideOptions().centerInside().autoClone();
        }
        return centerInsideTransform1;
    }

    /**
     * @see RequestOptions#fitCenter()
     */
    public static GlideOptions fitCenterTransform() {
        if (fitCenterTransform0 == null) {
            fitCenterTransform0 =
                    new GlideOptions().fitCenter().autoClone();
        }
        return fitCenterTransform0;
    }

    /**
     * @see RequestOptions#circleCrop()
     */
    public static GlideOptions circleCropTransform() {
        if (circleCropTransform3 == null) {
            circleCropTransform3 =
                    new GlideOptions()
                            .circleCrop()
                            .autoClone();
        }
        return circleCropTransform3;
    }

    /**
     * @see RequestOptions#transform(Transformation)
     */
    public static GlideOptions bitmapTransform(Transformation value) {
        // Not cached, since the result depends on the transformation passed in.
        return new GlideOptions().transform(value);
    }

    /**
     * @see RequestOptions#dontTransform()
     */
    public static GlideOptions noTransformation() {
        if (noTransformation4 == null) {
            noTransformation4 =
                    new GlideOptions().dontTransform().autoClone();
        }
        return noTransformation4;
    }

    /**
     * @see RequestOptions#dontAnimate()
     */
    public static GlideOptions noAnimation() {
        if (noAnimation5 == null) {
            noAnimation5 = new GlideOptions().dontAnimate().autoClone();
        }
        return noAnimation5;
    }

    /**
     * Scales the target size by the given factor.
     */
    @Override
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public GlideOptions useAnimationPool(boolean flag) {
        return (GlideOptions) super.useAnimationPool(flag);
    }

    /**
     * When true, a load fails instead of fetching from the source if the resource is not cached.
     */
    @Override
    public GlideOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideOptions priority(com.bumptech.glide.Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    public GlideOptions placeholder(Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @Override
    public GlideOptions placeholder(int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    /**
     * Shown when the model being loaded is null.
     */
    @Override
    public GlideOptions fallback(Drawable drawable) {
        return (GlideOptions) super.fallback(drawable);
    }

    @Override
    public GlideOptions fallback(int resourceId) {
        return (GlideOptions) super.fallback(resourceId);
    }

    /**
     * Shown when a load fails.
     */
    @Override
    public GlideOptions error(Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    @Override
    public GlideOptions error(int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @Override
    public GlideOptions theme(Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    /**
     * When true, the memory cache is not used for this load.
     */
    @Override
    public GlideOptions skipMemoryCache(boolean skip) {
        return (GlideOptions) super.skipMemoryCache(skip);
    }

    @Override
    public GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public GlideOptions override(int size) {
        return (GlideOptions) super.override(size);
    }

    @Override
    public GlideOptions signature(Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    @Override
    public GlideOptions timeout(int value) {
        return (GlideOptions) super.timeout(value);
    }

    @Override
    public <Y> GlideOptions set(Option<Y> option, Y value) {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    public GlideOptions encodeFormat(Bitmap.CompressFormat format) {
        return (GlideOptions) super.encodeFormat(format);
    }

    @Override
    public GlideOptions encodeQuality(int value) {
        return (GlideOptions) super.encodeQuality(value);
    }

    @Override
    public GlideOptions frame(long value) {
        return (GlideOptions) super.frame(value);
    }

    @Override
    public GlideOptions format(DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    /**
     * Keeps bitmaps from being decoded in the hardware configuration.
     */
    @Override
    public GlideOptions disallowHardwareConfig() {
        return (GlideOptions) super.disallowHardwareConfig();
    }

    @Override
    public GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    public GlideOptions decode(Class<?> clazz) {
        return (GlideOptions) super.decode(clazz);
    }

    /**
     * Optional variants apply only to resource types that have a registered transformation and
     * skip the rest; the non-optional ones fail for those types.
     */
    @Override
    public GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @Override
    public GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @Override
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @Override
    public GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @Override
    public GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @Override
    public GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @Override
    public GlideOptions transform(Transformation transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @SafeVarargs
    @Override
    @SuppressWarnings("varargs")
    public final GlideOptions transform(Transformation... transformations) {
        return (GlideOptions) super.transform(transformations);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @SuppressWarnings("varargs")
    public final GlideOptions transforms(Transformation... transformations) {
        return (GlideOptions) super.transforms(transformations);
    }

    @Override
    public GlideOptions optionalTransform(Transformation transformation) {
        return (GlideOptions) super.optionalTransform(transformation);
    }

    @Override
    public <Y> GlideOptions optionalTransform(
            Class<Y> clazz, Transformation<Y> transformation) {
        return (GlideOptions) super.optionalTransform(clazz, transformation);
    }

    /**
     * Binds the transformation to one resource class only.
     */
    @Override
    public <Y> GlideOptions transform(
            Class<Y> clazz, Transformation<Y> transformation) {
        return (GlideOptions) super.transform(clazz, transformation);
    }

    @Override
    public GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    @Override
    public GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    /**
     * Merges the settings of the given options into this one.
     */
    @Override
    public GlideOptions apply(com.bumptech.glide.request.BaseRequestOptions options) {
        return (GlideOptions) super.apply(options);
    }

    /**
     * After locking, further changes throw unless autoClone is set.
     */
    @Override
    public GlideOptions lock() {
        return (GlideOptions) super.lock();
    }

    @Override
    public GlideOptions autoClone() {
        return (GlideOptions) super.autoClone();
    }

    /**
     * The copy comes back unlocked and without auto-clone, so it can be changed freely.
     */
    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }
}
