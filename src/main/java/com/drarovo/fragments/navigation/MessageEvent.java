package com.drarovo.fragments.navigation;

/**
 * Event type kept by GroupScanFragment; it carries nothing.
 */
public class MessageEvent {
}
