// Stand-in for the barcode SDK's CameraSettings (no settings are read by the app).
package com.belritra.datacapture.core.source;

public class CameraSettings {
}
