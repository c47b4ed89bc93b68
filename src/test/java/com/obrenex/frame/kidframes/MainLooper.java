/*
 * Re-checks every 20 ms, idling again each time so posts from background threads get run; fails
 * with "timed out" after 15 seconds.
 */
package com.obrenex.frame.kidframes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper's posted work, as the device would, until the condition holds. */
final class MainLooper {
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // Idling first lets already queued work satisfy the condition at once.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
