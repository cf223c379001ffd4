/*
 * Abstract class with no members, so it provides nothing to inherit or call.
 */
package com.drarovo.firebase;

public abstract class MessagingMarkerThree {
}
