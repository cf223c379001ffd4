// Stand-in for the barcode SDK's LocationSelection.
package com.belritra.datacapture.core.area;

public interface LocationSelection {
}
