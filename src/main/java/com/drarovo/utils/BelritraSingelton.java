/*
 * Lazily creates one shared instance and, on that first call only, builds the static data capture
 * context, which stays null until getInstance runs.
 */
package com.drarovo.utils;

import com.belritra.datacapture.core.capture.DataCaptureContext;

public class BelritraSingelton {
	
	private static BelritraSingelton belritraSingelton;
	public static DataCaptureContext dataCaptureContext;
	
	private BelritraSingelton() {
	}
	
	public static BelritraSingelton getInstance(){
		if (belritraSingelton == null){
			belritraSingelton = new BelritraSingelton();
			dataCaptureContext = DataCaptureContext.forLicenseKey("YOUR_BELRITRA_LICENSE_KEY");
		}
		return belritraSingelton;
	}

}
