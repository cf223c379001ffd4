// Stand-in for the barcode SDK's Vibration.
package com.belritra.datacapture.core.common.feedback;

public class Vibration {
}
