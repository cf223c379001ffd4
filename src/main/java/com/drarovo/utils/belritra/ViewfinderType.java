/*
 * Abstract base for viewfinder kinds: each holds an int display name and an enabled flag, builds
 * its Viewfinder and resets its defaults.
 */
package com.drarovo.utils.belritra;

import com.belritra.datacapture.core.ui.viewfinder.Viewfinder;

public abstract class ViewfinderType {
    public final int displayName;
    public final boolean enabled;

    ViewfinderType(int displayName, boolean enabled) {
        this.displayName = displayName;
        this.enabled = enabled;
    }

    public abstract Viewfinder buildViewfinder();

    public abstract void resetDefaults();
}
