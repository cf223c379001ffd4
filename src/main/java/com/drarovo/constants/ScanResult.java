package com.drarovo.constants;

/**
 * A scanned code posted on the EventBus, with the scan type the scanner was opened with.
 */
public class ScanResult {

    public final int type;
    public final String code;

    public ScanResult(int type, String code) {
        this.type = type;
        this.code = code;
    }
}
