/*
 * A one-shot layout listener that ignores layout passes while the view's size, as measured by the
 * overlay's viewSize, is zero. Once the size is non-zero it runs the callback and unregisters
 * itself.
 */
package com.belritra.datacapture.barcode.internal.module.tracking.ui.overlay

import android.view.View
import com.belritra.datacapture.core.internal.sdk.common.geometry.SIZE_2_ZERO

internal class NonZeroSizeLayoutListener(
    private val overlay: PostponedAugmenter,
    private val callback: (View) -> Unit
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        val size = with(overlay) { view.viewSize() }
        if (size != SIZE_2_ZERO) {
            callback(view)
            // Removing itself after the callback keeps later layout passes from running the
            // callback again.
            view.removeOnLayoutChangeListener(this)
        }
    }
}
