/*
 * Polls a condition on the test thread: each round first runs the main-looper messages already
 * due, then checks, then sleeps 20 ms so the app's worker threads get time, and it gives up with
 * an AssertionError after about fifteen seconds of wall-clock time.
 */
package com.dalmetra.miguo;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Lets the app's worker threads and main-looper messages run until a condition holds. */
public final class Waits {

    private Waits() {
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
