package testutil

import androidx.lifecycle.LiveData
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until the condition holds (network answers arrive on other threads). */
fun waitUntil(timeoutMs: Long = 20000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        ShadowLooper.idleMainLooper()
        Thread.sleep(5)
    }
}

/** The first value the LiveData emits. */
fun <T> LiveData<T>.await(): T? {
    var done = false
    var value: T? = null
    observeForever { value = it; done = true }
    waitUntil { done }
    return value
}
