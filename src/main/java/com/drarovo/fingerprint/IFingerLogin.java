/*
 * Callbacks through which a fingerprint login reports success or an error.
 */
package com.drarovo.fingerprint;

public interface IFingerLogin {
    void onFingerprintuccessfull();
    void onFingerprintError();


}
