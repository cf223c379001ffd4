/*
 * Wraps a native spark capture object as a data capture mode. Settings, feedback and the enabled
 * flag go to the native object through a proxy adapter. Scan and session-update events come back
 * from native code through a reversed adapter and reach the listeners registered here. The
 * forDataCaptureContext factory builds the native object and adds the new mode to the context,
 * which hands itself back through _setDataCaptureContext.
 */
package com.belritra.datacapture.barcode.spark.capture

import com.belritra.datacapture.barcode.spark.feedback.SparkCaptureFeedback
import com.belritra.datacapture.barcode.spark.internal.module.capture.NativeSparkCapture
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.capture.DataCaptureMode
import com.belritra.datacapture.core.data.FrameData
import com.belritra.datacapture.core.internal.sdk.capture.NativeDataCaptureMode
import com.belritra.datacapture.core.internal.sdk.extensions.andThen
import com.belritra.datacapture.tools.internal.sdk.NativeImpl
import com.belritra.datacapture.tools.internal.sdk.ProxyFunction

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet

class SparkCapture : DataCaptureMode, SparkCaptureProxy {

    /**
     * Copy-on-write set: adding the same listener twice is rejected, and dispatch loops over a
     * snapshot, so a listener may add or remove listeners during a callback.
     */
    private val listeners = CopyOnWriteArraySet<SparkCaptureListener>()
    private val session: SparkCaptureSession
    /**
     * The setter pushes each new value to the native object as a SuccessFeedback. The initializer
     * sets the field without calling the setter, so the constructor pushes the default itself.
     */
    var feedback: SparkCaptureFeedback = SparkCaptureFeedback.defaultFeedback()
        set(value) {
            field = value
            setNativeFeedback(value)
        }

    private var context: DataCaptureContext? = null

    private val proxyAdapter: SparkCaptureProxyAdapter

    /**
     * Registered with native code through the reversed adapter. It holds its owner weakly so the
     * native side does not keep this capture alive, and it drops events once the owner has been
     * collected. Observation start and stop are not fanned out here, because addListener and
     * removeListener report them directly.
     */
    private class ForwardingListener(owner: SparkCapture) : SparkCaptureListener {

        private val owner = WeakReference<SparkCapture>(owner)

        override fun onBarcodeScanned(
            sparkCapture: SparkCapture,
            session: SparkCaptureSession,
            data: FrameData
        ) {
            owner.get()?.let {
                it.listeners.forEach { listener ->
                    listener.onBarcodeScanned(sparkCapture, session, data)
                }
            }
        }

        @ProxyFunction
        override fun onObservationStarted(sparkCapture: SparkCapture) {
            super.onObservationStarted(sparkCapture)
        }

        @ProxyFunction
        override fun onObservationStopped(sparkCapture: SparkCapture) {
            super.onObservationStopped(sparkCapture)
        }

        override fun onSessionUpdated(
            sparkCapture: SparkCapture,
            session: SparkCaptureSession,
            data: FrameData
        ) {
            owner.get()?.let {
                it.listeners.forEach { listener ->
                    listener.onSessionUpdated(sparkCapture, session, data)
                }
            }
        }
    }

    /**
     * proxyAdapter must be assigned first, because setNativeFeedback reaches the native object
     * through _impl(), which reads proxyAdapter. The session wrapper fetches impl.session only on
     * its first use.
     */
    constructor(impl: NativeSparkCapture) {
        proxyAdapter = SparkCaptureProxyAdapter(impl)
        setNativeFeedback(feedback)
        session = SparkCaptureSession { impl.session }
        // Native events pass through the reversed adapter, which converts the native arguments
        // into wrappers. They then go to ForwardingListener and on to every entry in listeners.
        impl.addListenerAsync(SparkCaptureListenerReversedAdapter(ForwardingListener(this), this))
    }

    private constructor(context: DataCaptureContext?, settings: SparkCaptureSettings) : this(
        NativeSparkCapture.create(
            context?._impl(),
            settings._impl()
        )
    )

    private fun setNativeFeedback(feedback: SparkCaptureFeedback) {
        _impl().successFeedback = NativeSparkCapture.SuccessFeedback(
            feedback
        )
    }

    /**
     * Only records the context. Adding this mode to the context is done by forDataCaptureContext
     * through addMode.
     */
    override fun _setDataCaptureContext(dataCaptureContext: DataCaptureContext?) {
        this.context = dataCaptureContext
    }

    /**
     * onObservationStarted runs only when the listener was not already in the set, so a repeated
     * add of the same listener causes no second call.
     */
    fun addListener(listener: SparkCaptureListener) {
        if (listeners.add(listener)) {
            listener.onObservationStarted(this)
        }
    }

    @JvmOverloads
    fun applySettings(settings: SparkCaptureSettings, runnable: Runnable? = null) {
        _impl().applySettingsWrapped(settings._impl()).andThen(runnable)
    }

    override fun getDataCaptureContext(): DataCaptureContext? = context

    /**
     * Null when the native object reports no license info. Otherwise a new wrapper is built on
     * every read.
     */
    val sparkCaptureLicenseInfo: SparkCaptureLicenseInfo?
        get() = _impl().sparkCaptureLicenseInfo?.let { SparkCaptureLicenseInfo(it) }

    /**
     * onObservationStopped runs only when the listener was actually in the set, so removing an
     * unknown listener does nothing.
     */
    fun removeListener(listener: SparkCaptureListener) {
        if (listeners.remove(listener)) {
            listener.onObservationStopped(this)
        }
    }

    @NativeImpl
    override fun _dataCaptureModeImpl(): NativeDataCaptureMode {
        return proxyAdapter._dataCaptureModeImpl()
    }

    @NativeImpl
    override fun _impl(): NativeSparkCapture {
        return proxyAdapter._impl()
    }

    @ProxyFunction(property = "isEnabled")
    override var isEnabled: Boolean
        get() = proxyAdapter.isEnabled
        set(value) {
            proxyAdapter.isEnabled = value
        }

    fun _session(): SparkCaptureSession {
        return session
    }

    companion object {
        @JvmStatic
        fun forDataCaptureContext(
            context: DataCaptureContext?,
            settings: SparkCaptureSettings
        ) : SparkCapture {
            // The context may be null. The native object is then created with no context, and no
            // addMode call is made.
            return SparkCapture(context, settings).also {
                context?.addMode(it)
            }
        }
    }
}
