// Stand-in for the barcode SDK's Viewfinder.
package com.belritra.datacapture.core.ui.viewfinder;

public interface Viewfinder {
}
