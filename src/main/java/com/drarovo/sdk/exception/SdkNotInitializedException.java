/*
 * Package-private checked exception that carries only a message.
 */
package com.drarovo.sdk.exception;

class SdkNotInitializedException extends Exception {
    public SdkNotInitializedException(String message) {
        super(message);
    }
}
