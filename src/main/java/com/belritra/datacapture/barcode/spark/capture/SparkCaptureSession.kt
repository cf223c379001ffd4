/*
 * Session wrapper whose frame id, new barcodes and reset are all answered by a native session
 * adapter built on first use.
 */
package com.belritra.datacapture.barcode.spark.capture

import com.belritra.datacapture.barcode.data.Barcode
import com.belritra.datacapture.barcode.spark.internal.module.capture.NativeSparkCaptureSession

class SparkCaptureSession : SparkCaptureSessionProxy {

    private val lazyAdapter: Lazy<SparkCaptureSessionProxyAdapter>

    override val frameSequenceId: Long
        get() = proxyAdapter.frameSequenceId

    override val newlyRecognizedBarcodes: List<Barcode>
        get() = proxyAdapter.newlyRecognizedBarcodes

    override fun reset() {
        proxyAdapter.reset()
    }

    private val proxyAdapter: SparkCaptureSessionProxyAdapter
        get() = lazyAdapter.value

    /**
     * getImpl runs only on the first property read or reset, so the native session is not fetched
     * before then. Kotlin's default lazy is synchronized, so concurrent first uses build one
     * adapter.
     */
    internal constructor(getImpl: () -> NativeSparkCaptureSession) {
        lazyAdapter = lazy { SparkCaptureSessionProxyAdapter(getImpl()) }
    }

}
