/*
 * Package-private NullPointerException subtype that carries only a message.
 */
package com.drarovo.sdk.exception;

class NullContextException extends NullPointerException {
    public NullContextException(String message) {
        super(message);
    }
}
