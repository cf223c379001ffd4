// Stand-in for the barcode SDK's Symbology.
package com.belritra.datacapture.barcode.data;

public enum Symbology {
    CODE128,
    CODE39,
    UPCE,
    EAN8,
    QR,
    AZTEC,
    CODABAR,
    CODE11,
    CODE25,
    CODE93,
    DATA_MATRIX,
    DOT_CODE,
    EAN13_UPCA,
    GS1_DATABAR,
    GS1_DATABAR_EXPANDED,
    GS1_DATABAR_LIMITED,
    INTERLEAVED_TWO_OF_FIVE,
    MAXI_CODE,
    MSI_PLESSEY,
    PDF417,
    MICRO_PDF417,
    MICRO_QR,
    LAPA4SC,
    RM4SCC,
    KIX
}
