// Stand-in for the legacy barcode picker SDK's barcode (com.belritra.recognition.a): symbology ids and the decoded data.
package com.belritra.recognition;

public class a {
    public static final int i = 1;
    public static final int l = 2;
    public static final int C = 3;
    public static final int D = 4;
    /** All symbologies. */
    public static final int[] F = {i, l, C, D};

    private final int symbology;
    private final String data;

    public a(int symbology, String data) {
        this.symbology = symbology;
        this.data = data;
    }

    /** The decoded data. */
    public String c() {
        return data;
    }
}
