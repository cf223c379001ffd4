/*
 * Hands Glide's generated-module hooks to MyGlideModule. The constructor creates one
 * MyGlideModule, and the options, component registration and manifest-parsing calls are passed to
 * it unchanged. No other modules are excluded. The request manager factory is supplied so that
 * request managers are built as GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import com.drarovo.application.MyGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor generates for MyGlideModule. Glide looks this class up by name
 * and uses its factory, so that Glide.with(...) returns GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        // The Context argument is not used here; MyGlideModule is built with its no-argument
        // constructor.
        appGlideModule = new MyGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
