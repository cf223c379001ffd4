// Stand-in for the barcode SDK's Barcode: holds the decoded data.
package com.belritra.datacapture.barcode.data;

public class Barcode {
    private final String data;

    public Barcode(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
