package com.nordavan.camera

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Waits for the app's calls on its background threads, running what they hand to the screen;
 * with a step, the screen's clock moves on too, so animations and Snackbar queues end as on a phone.
 */
fun waitFor(tries: Int = 500, step: Duration = Duration.ZERO, condition: () -> Boolean) {
    repeat(tries) { shadowOf(Looper.getMainLooper()).idleFor(step); if (condition()) return; Thread.sleep(10) }
    throw AssertionError("condition not met")
}

/** The same with a deadline of 15 s, naming what was awaited when it passes. */
fun until(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
