/*
 * Positions augmentation views by polling rather than by reacting to transformation changes.
 * resume starts a task on the host that re-places every augmentation and reschedules itself every
 * 30 ms. pause sets a flag that makes the next run return without rescheduling, which ends the
 * loop. Each view is placed and made visible only after its first layout with a non-zero size.
 */
package com.belritra.datacapture.barcode.internal.module.tracking.ui.overlay

import android.view.View
import com.belritra.datacapture.barcode.Augmentation
import com.belritra.datacapture.barcode.Transformation

internal class PostponedAugmenter(
    host: Host
) : TrackedBarcodeAugmenter(host) {

    /**
     * Starts true, so refreshAll does nothing until resume is called.
     */
    private var paused = true

    init {
        Transformation.identity()
    }

    override fun onTransformationChanged(transformation: Transformation) {
        // Views are repositioned by the polling refresh.
    }

    override fun onAugmentationRemoved(augmentation: Augmentation) {
    }

    override fun onAugmentationAdded(augmentation: Augmentation) {
    }

    override fun resume() {
        paused = false
        host.postDelayed(POOLING_INTERVAL_MS, refreshTask)
    }

    override fun pause() {
        paused = true
    }

    private val refreshTask: () -> Unit = { refreshAll() }

    /**
     * Maps the barcode's anchor position from frame coordinates to view coordinates, then aligns
     * it by the augmentation's offset and the view's current size.
     */
    private fun placeView(augmentation: Augmentation) {
        val view: View = augmentation.view ?: return
        val screenPoint = host.mapFramePointToView(
            augmentation.trackedBarcode._impl().getAnchorPositionIgnoringLicense(
                augmentation.anchor
            )
        ).alignedPoint(offset = augmentation.offset, size = view.viewSize())
        // Sets translation, so the point is applied relative to the view's laid-out position.
        view.translationX = screenPoint.x
        view.translationY = screenPoint.y
    }

    override fun showAugmentation(augmentation: Augmentation) {
        augmentation.view.let {
            it?.addOnLayoutChangeListener(
                NonZeroSizeLayoutListener(this) { view ->
                    placeView(augmentation)
                    view.visibility = View.VISIBLE
                }
            )
        }
    }

    private fun refreshAll(repeat: Boolean = true) {
        // Returning here before reposting is what stops the polling loop after pause.
        if (paused) return
        for (augmentation in augmentations.values) {
            placeView(augmentation)
        }
        if (repeat) {
            host.postDelayed(POOLING_INTERVAL_MS, refreshTask)
        }
    }

    class PostponedAugmenterFactory : Factory {
        override fun create(host: Host): TrackedBarcodeAugmenter = PostponedAugmenter(host)
    }

    private companion object {
        const val POOLING_INTERVAL_MS = 30L
    }
}
