/*
 * Callbacks for spark capture events. Every method has an empty default body, so implementers
 * override only what they need. Scan and session-update calls arrive from native code through
 * SparkCapture's forwarding chain. Observation start and stop are called by SparkCapture when a
 * listener is added or removed.
 */
package com.belritra.datacapture.barcode.spark.capture

import com.belritra.datacapture.barcode.spark.internal.module.capture.NativeSparkCaptureListener
import com.belritra.datacapture.core.data.FrameData
import com.belritra.datacapture.tools.internal.sdk.ProxyFunction
import com.belritra.datacapture.tools.internal.sdk.ProxyReversedAdapter

@ProxyReversedAdapter(owner = SparkCapture::class, value = NativeSparkCaptureListener::class)
interface SparkCaptureListener {
    @ProxyFunction(nativeName = "onScan")
    fun onBarcodeScanned(
        sparkCapture: SparkCapture,
        session: SparkCaptureSession,
        data: FrameData
    ) {
    }
    
    @ProxyFunction
    fun onObservationStarted(sparkCapture: SparkCapture) {}
    
    @ProxyFunction
    fun onObservationStopped(sparkCapture: SparkCapture) {}
    
    @ProxyFunction
    fun onSessionUpdated(
        sparkCapture: SparkCapture,
        session: SparkCaptureSession,
        data: FrameData
    ) {}
}
