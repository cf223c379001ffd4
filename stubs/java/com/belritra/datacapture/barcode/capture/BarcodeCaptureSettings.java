// Stand-in for the barcode SDK's BarcodeCaptureSettings: holds what it is given.
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.barcode.data.Symbology;
import com.belritra.datacapture.core.area.LocationSelection;
import com.belritra.datacapture.core.time.TimeInterval;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Values are only stored and nothing reads them, unlike the SDK, where they choose which
 * symbologies are decoded and how duplicates are filtered.
 */
public class BarcodeCaptureSettings {
    private final Map<Symbology, Boolean> enabledSymbologies = new EnumMap<>(Symbology.class);
    private final Map<Symbology, SymbologySettings> symbologySettings = new EnumMap<>(Symbology.class);
    private final Map<String, Object> properties = new HashMap<>();
    private TimeInterval codeDuplicateFilter;
    private LocationSelection locationSelection;

    public void enableSymbology(Symbology symbology, boolean enabled) {
        enabledSymbologies.put(symbology, enabled);
    }

    public SymbologySettings getSymbologySettings(Symbology symbology) {
        SymbologySettings settings = symbologySettings.get(symbology);
        if (settings == null) {
            settings = new SymbologySettings();
            symbologySettings.put(symbology, settings);
        }
        return settings;
    }

    public void setCodeDuplicateFilter(TimeInterval interval) {
        codeDuplicateFilter = interval;
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public void setLocationSelection(LocationSelection selection) {
        locationSelection = selection;
    }
}
