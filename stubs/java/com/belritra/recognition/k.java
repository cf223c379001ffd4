// Stand-in for the legacy barcode picker SDK's symbology settings (com.belritra.recognition.k): holds what it is given.
package com.belritra.recognition;

public class k {
    private short[] activeSymbolCounts = new short[0];
    private boolean colorInvertedEnabled;

    /** Active symbol counts. */
    public void a(short[] counts) {
        activeSymbolCounts = counts.clone();
    }

    /** Colour-inverted codes. */
    public void a(boolean enabled) {
        colorInvertedEnabled = enabled;
    }
}
