// Stand-in for the barcode SDK's FrameData (the stand-in camera produces none).
package com.belritra.datacapture.core.data;

public interface FrameData {
}
