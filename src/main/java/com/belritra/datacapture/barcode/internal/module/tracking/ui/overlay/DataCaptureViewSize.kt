/*
 * Holds a Size2 with an integer and returns each, unchanged, from its own accessor.
 */
package com.belritra.datacapture.barcode.internal.module.tracking.ui.overlay

import com.belritra.datacapture.core.common.geometry.Size2

class DataCaptureViewSize(
    private val size: Size2,
    private val b: Int
) {
    fun a(): Int = b

    fun b(): Size2 = size
}
