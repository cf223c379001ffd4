/*
 * Keeps each augmentation view pinned to an anchor point on its tracked barcode's predicted
 * location. Each augmentation that has a view gets a ViewPlacement stored in a map. Adding or
 * showing an augmentation places it with the identity transformation, and every transformation
 * change re-places all augmentations known to the base class. The anchor is found by mapping the
 * barcode's frame quadrilateral into view coordinates, applying the transformation, averaging the
 * corners the anchor selects, then aligning the result by offset and view size. Map entries are
 * dropped when an augmentation is removed or its barcode is lost.
 */
package com.belritra.datacapture.barcode.internal.module.tracking.ui.overlay

import android.view.View
import com.belritra.datacapture.barcode.Augmentation
import com.belritra.datacapture.barcode.Transformation
import com.belritra.datacapture.barcode.ViewPlacement
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.core.common.geometry.Anchor
import com.belritra.datacapture.core.common.geometry.Point

internal class AnchorPointAugmenter(
    host: Host
) : TrackedBarcodeAugmenter(host) {

    /**
     * Keyed by augmentation; only augmentations whose view is non-null ever get an entry.
     */
    private val viewsByAugmentation = mutableMapOf<Augmentation, ViewPlacement>()

    override fun onAugmentationRemoved(augmentation: Augmentation) {
        viewsByAugmentation.remove(augmentation)
    }

    override fun onAugmentationAdded(augmentation: Augmentation) {
        updateView(augmentation, Transformation.identity())
    }

    private fun updateView(
        augmentation: Augmentation,
        transformation: Transformation
    ) {
        // Without a view nothing is placed and no map entry is created.
        val view = augmentation.view ?: return
        // On the first call the placement is created at the anchor and then also moved there
        // below, so the position is computed twice on that call.
        if (viewsByAugmentation[augmentation] == null) {
            viewsByAugmentation[augmentation] = ViewPlacement(
                view,
                computeAnchorPosition(augmentation, transformation)
            )
        }
        viewsByAugmentation[augmentation]?.let {
            it.moveTo(computeAnchorPosition(augmentation, transformation))
        }
    }

    override fun onBarcodeLost(trackedBarcode: TrackedBarcode, view: View?) {
        super.onBarcodeLost(trackedBarcode, view)
        // Looks up the lost barcode's augmentation by identifier in the base class map and drops
        // its placement, if there is one.
        augmentations[trackedBarcode.identifier]?.let {
            viewsByAugmentation.remove(it)
        }
    }

    override fun showAugmentation(augmentation: Augmentation) {
        // Posted to the host so that the visibility change and placement run on the host's queue
        // rather than in the caller's context.
        host.post {
            augmentation.view?.visibility = View.VISIBLE
            updateView(augmentation, Transformation.identity())
        }
    }

    override fun onTransformationChanged(transformation: Transformation) {
        // Augmentations with a null view are skipped inside updateView.
        augmentations.values.forEach { augmentation ->
            updateView(augmentation, transformation)
        }
    }

    private fun computeAnchorPosition(
        augmentation: Augmentation,
        transformation: Transformation
    ): Point {
        return transformation.transform(
            host.mapFrameQuadrilateralToView(
                augmentation.trackedBarcode._impl().predictedLocationIgnoringLicense
            )
        ).let { quadrilateral ->
            when (augmentation.anchor) {
                Anchor.CENTER_LEFT -> averagePoint(quadrilateral.topLeft, quadrilateral.bottomLeft)
                Anchor.CENTER_RIGHT -> averagePoint(
                    quadrilateral.topRight,
                    quadrilateral.bottomRight
                )
                // The centre is the mean of all four corners, e.g. corners (0,0), (10,0), (10,10)
                // and (0,10) give (5,5).
                Anchor.CENTER -> averagePoint(
                    quadrilateral.topRight,
                    quadrilateral.topLeft,
                    quadrilateral.bottomLeft,
                    quadrilateral.bottomRight
                )
                Anchor.TOP_LEFT -> averagePoint(quadrilateral.topLeft)
                // Midpoint of the top edge, e.g. topLeft (0,0) and topRight (10,4) give (5,2).
                Anchor.TOP_CENTER -> averagePoint(quadrilateral.topLeft, quadrilateral.topRight)
                Anchor.TOP_RIGHT -> averagePoint(quadrilateral.topRight)
                Anchor.BOTTOM_LEFT -> averagePoint(quadrilateral.bottomLeft)
                Anchor.BOTTOM_CENTER -> averagePoint(
                    quadrilateral.bottomLeft,
                    quadrilateral.bottomRight
                )
                Anchor.BOTTOM_RIGHT -> averagePoint(quadrilateral.bottomRight)
            }
        }.alignedPoint(offset = augmentation.offset, augmentation.view.viewSize())
    }

    /**
     * Arithmetic mean of the given points, taken separately on x and y; a single point is returned
     * unchanged.
     */
    private fun averagePoint(vararg points: Point): Point {
        return Point(
            points.map { it.x }.sum() / points.size,
            points.map { it.y }.sum() / points.size
        )
    }

    class AnchorPointAugmenterFactory : Factory {
        override fun create(host: Host): TrackedBarcodeAugmenter = AnchorPointAugmenter(host)
    }
}
