// Stand-in for the barcode SDK's TimeInterval.
package com.belritra.datacapture.core.time;

public class TimeInterval {
    private final long millis;

    private TimeInterval(long millis) {
        this.millis = millis;
    }

    public static TimeInterval millis(long millis) {
        return new TimeInterval(millis);
    }
}
