// Stand-in for the legacy barcode picker SDK's scan settings (d.c.a.i): holds what it is given.
package d.c.a;

import com.belritra.recognition.k;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class i {
    private final Set<Integer> enabledSymbologies = new HashSet<>();
    private final Map<Integer, k> symbologySettings = new HashMap<>();
    private final Map<String, Boolean> properties = new HashMap<>();
    private boolean optionD;
    private boolean optionA;
    private boolean optionB;
    private int valueC;
    private float hotSpotX;
    private float hotSpotY;
    private int valueE;
    private int duplicateFilterMillis;

    private i() {
    }

    /** Creates the settings. */
    public static i q() {
        return new i();
    }

    /** Enables or disables a symbology. */
    public void a(int symbology, boolean enabled) {
        if (enabled) {
            enabledSymbologies.add(symbology);
        } else {
            enabledSymbologies.remove(symbology);
        }
    }

    /** Settings of one symbology. */
    public k b(int symbology) {
        k settings = symbologySettings.get(symbology);
        if (settings == null) {
            settings = new k();
            symbologySettings.put(symbology, settings);
        }
        return settings;
    }

    public void d(boolean enabled) {
        optionD = enabled;
    }

    public void a(boolean enabled) {
        optionA = enabled;
    }

    public void b(boolean enabled) {
        optionB = enabled;
    }

    public void c(int value) {
        valueC = value;
    }

    /** A named property. */
    public void a(String name, boolean value) {
        properties.put(name, value);
    }

    /** Hot spot, as fractions of the view. */
    public void a(float x, float y) {
        hotSpotX = x;
        hotSpotY = y;
    }

    public void e(int value) {
        valueE = value;
    }

    /** Duplicate filter, in milliseconds. */
    public void d(int millis) {
        duplicateFilterMillis = millis;
    }
}
