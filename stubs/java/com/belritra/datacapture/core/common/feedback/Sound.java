// Stand-in for the barcode SDK's Sound.
package com.belritra.datacapture.core.common.feedback;

public class Sound {
    private static final Sound DEFAULT = new Sound();

    public static Sound defaultSound() {
        return DEFAULT;
    }
}
