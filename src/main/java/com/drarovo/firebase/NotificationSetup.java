/*
 * initialize has an empty body, so calling it does nothing.
 */
package com.drarovo.firebase;

public abstract class NotificationSetup {
    public static void initialize() {
    }
}
