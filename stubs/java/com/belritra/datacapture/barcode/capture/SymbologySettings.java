// Stand-in for the barcode SDK's SymbologySettings: holds what it is given.
package com.belritra.datacapture.barcode.capture;

import java.util.HashSet;
import java.util.Set;

/**
 * Nothing reads these values back here, unlike the SDK class, which also has getters for them.
 */
public class SymbologySettings {
    private final Set<Short> activeSymbolCounts = new HashSet<>();
    private final Set<String> enabledExtensions = new HashSet<>();
    private boolean colorInvertedEnabled;

    SymbologySettings() {
    }

    public void setActiveSymbolCounts(Set<Short> counts) {
        activeSymbolCounts.clear();
        activeSymbolCounts.addAll(counts);
    }

    public void setColorInvertedEnabled(boolean enabled) {
        colorInvertedEnabled = enabled;
    }

    public void setExtensionEnabled(String extension, boolean enabled) {
        if (enabled) {
            enabledExtensions.add(extension);
        } else {
            enabledExtensions.remove(extension);
        }
    }
}
