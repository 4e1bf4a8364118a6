package com.mivorio.dev805384.app930949;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * What the phone does beside the app in a Robolectric run: runs the services that the app
 * started, and lets the main looper run while loaders work on their own threads.
 */
final class Phone {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Phone() {
    }

    /** Runs every RssService request started so far, each on this thread. */
    static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Started services other than RssService are removed from the queue without being run.
            if (intent.getComponent().getClassName().equals(RssService.class.getName())) {
                // The request runs synchronously on the test thread: create, handle the intent,
                // then destroy.
                Robolectric.buildIntentService(RssService.class, intent).create().handleIntent().destroy();
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks posted to the main looper, including loader results delivered from
            // other threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // The sleep gives loader threads time to finish before the looper is idled again.
            Thread.sleep(10);
        }
    }
}
