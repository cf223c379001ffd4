package com.drarovo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the replacement back end once per Robolectric sandbox and points the app at it
 * (the "drarovo.base_url" setting read by com.drarovo.sdk.constants.Constants).
 */
public abstract class ServerTestBase {
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("drarovo.base_url", server.baseUrl());
        }
    }

    /** Runs the main looper until the condition holds; the network calls answer on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
