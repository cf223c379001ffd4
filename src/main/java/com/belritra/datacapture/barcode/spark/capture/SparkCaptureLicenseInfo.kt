/*
 * Exposes the set of symbologies reported by the native license info, reading the native object
 * again on each access.
 */
package com.belritra.datacapture.barcode.spark.capture

import com.belritra.datacapture.barcode.data.Symbology
import com.belritra.datacapture.barcode.spark.internal.module.capture.NativeSparkCaptureLicenseInfo

class SparkCaptureLicenseInfo internal constructor(private val nativeInfo: NativeSparkCaptureLicenseInfo) {

    val licensedSymbologies: Set<Symbology>
        get() = nativeInfo.licensedSymbologies

}
