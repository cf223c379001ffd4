// Stand-in for the barcode SDK's TorchState.
package com.belritra.datacapture.core.source;

public enum TorchState {
    ON,
    OFF
}
