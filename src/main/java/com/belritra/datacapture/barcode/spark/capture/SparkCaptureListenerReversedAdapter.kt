/*
 * Turns native spark capture callbacks into calls on a SparkCaptureListener by swapping each
 * native argument for its wrapper type. Each wrapper is looked up in the proxy cache by its native
 * object. On a miss, the given factory supplies one: the owning SparkCapture, the owner's session,
 * or a FrameData converted by CoreNativeTypeFactory. Every callback does nothing once the weakly
 * held owner has been collected.
 */
package com.belritra.datacapture.barcode.spark.capture

import com.belritra.datacapture.barcode.spark.internal.module.capture.NativeSparkCapture
import com.belritra.datacapture.barcode.spark.internal.module.capture.NativeSparkCaptureListener
import com.belritra.datacapture.barcode.spark.internal.module.capture.NativeSparkCaptureSession
import com.belritra.datacapture.core.data.FrameData
import com.belritra.datacapture.core.internal.sdk.CoreNativeTypeFactory
import com.belritra.datacapture.core.internal.sdk.data.NativeFrameData
import com.belritra.datacapture.tools.internal.sdk.ProxyCache
import com.belritra.datacapture.tools.internal.sdk.getGlobalProxyCache

import java.lang.ref.WeakReference

internal class SparkCaptureListenerReversedAdapter(
    private val listener: SparkCaptureListener,
    owner: SparkCapture,
    internal val proxyCache: ProxyCache = getGlobalProxyCache()
) : NativeSparkCaptureListener() {

    /**
     * Weak, so the native side that holds this listener does not keep the SparkCapture alive.
     */
    private val owner = WeakReference(owner)
    
    override fun onObservationStarted(sparkCapture: NativeSparkCapture) {
        // When the cache has no wrapper for this native capture, the owner is stored for it and
        // passed to the listener.
        owner.get()?.let { _owner ->
            val proxySparkCapture =
                (proxyCache.getOrPut(
                    NativeSparkCapture::class,
                    null,
                    sparkCapture
                ) { _owner }) as SparkCapture
            listener.onObservationStarted(proxySparkCapture)
        }
    }
    
    /**
     * Same lookup as onObservationStarted, delivered to onObservationStopped.
     */
    override fun onObservationStopped(sparkCapture: NativeSparkCapture) {
        owner.get()?.let { _owner ->
            val proxySparkCapture =
                (proxyCache.getOrPut(
                    NativeSparkCapture::class,
                    null,
                    sparkCapture
                ) { _owner }) as SparkCapture
            listener.onObservationStopped(proxySparkCapture)
        }
    }
    
    override fun onScan(
        sparkCapture: NativeSparkCapture,
        session: NativeSparkCaptureSession,
        data: NativeFrameData
    ) {
        owner.get()?.let { _owner ->
            val proxySparkCapture =
                (proxyCache.getOrPut(
                    NativeSparkCapture::class,
                    null,
                    sparkCapture
                ) { _owner }) as SparkCapture
            // On a miss, the session wrapper is the owner's own _session() object rather than a
            // new wrapper, so listeners see the same session SparkCapture holds.
            val proxySession =
                (proxyCache.getOrPut(
                    NativeSparkCaptureSession::class,
                    null,
                    session
                ) { _owner._session() }) as SparkCaptureSession
            // Frame data has no wrapper held by the owner, so a miss converts the native frame.
            // Later events carrying the same native frame get that converted object from the
            // cache.
            val proxyData =
                (proxyCache.getOrPut(
                    NativeFrameData::class,
                    null,
                    data
                ) { CoreNativeTypeFactory.convert(data) }) as FrameData
            listener.onBarcodeScanned(proxySparkCapture, proxySession, proxyData)
        }
    }
    
    /**
     * Same three conversions as onScan, delivered to onSessionUpdated instead.
     */
    override fun onSessionUpdated(
        sparkCapture: NativeSparkCapture,
        session: NativeSparkCaptureSession,
        data: NativeFrameData
    ) {
        owner.get()?.let { _owner ->
            val proxySparkCapture =
                (proxyCache.getOrPut(
                    NativeSparkCapture::class,
                    null,
                    sparkCapture
                ) { _owner }) as SparkCapture
            val proxySession =
                (proxyCache.getOrPut(
                    NativeSparkCaptureSession::class,
                    null,
                    session
                ) { _owner._session() }) as SparkCaptureSession
            val proxyData =
                (proxyCache.getOrPut(
                    NativeFrameData::class,
                    null,
                    data
                ) { CoreNativeTypeFactory.convert(data) }) as FrameData
            listener.onSessionUpdated(proxySparkCapture, proxySession, proxyData)
        }
    }
}
