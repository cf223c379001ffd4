/*
 * Holds the native spark capture and answers the two native accessors and the enabled flag from
 * it. SparkCapture delegates these members here.
 */
package com.belritra.datacapture.barcode.spark.capture

import com.belritra.datacapture.barcode.spark.internal.module.capture.NativeSparkCapture
import com.belritra.datacapture.core.internal.sdk.capture.NativeDataCaptureMode
import com.belritra.datacapture.tools.internal.sdk.ProxyCache
import com.belritra.datacapture.tools.internal.sdk.getGlobalProxyCache

internal class SparkCaptureProxyAdapter constructor(
    private val nativeCapture: NativeSparkCapture,
    internal val proxyCache: ProxyCache = getGlobalProxyCache()
) : SparkCaptureProxy {

    /**
     * Computed once at construction, so every _dataCaptureModeImpl call returns the same native
     * mode object.
     */
    private val nativeMode: NativeDataCaptureMode
    init {
        nativeMode = nativeCapture.asDataCaptureMode()
    }

    override fun _dataCaptureModeImpl(): NativeDataCaptureMode {
        return nativeMode
    }
    
    override fun _impl(): NativeSparkCapture {
        return nativeCapture
    }
    
    override var isEnabled: Boolean
        get() = nativeCapture.isEnabled
        set(value) {
            nativeCapture.isEnabled = value
        }
}
