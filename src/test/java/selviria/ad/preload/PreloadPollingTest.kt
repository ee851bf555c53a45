/*
 * Checks the polling timer. A feed ad aged 51 minutes on the looper clock, past its 50-minute
 * expiry, should be removed, reported and replaced once the timer starts with a 100 ms interval.
 * The timer runs on another thread, so the test waits in real time under a 10-second deadline.
 */
package selviria.ad.preload

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * PreloadManager is instrumented so that its clock is Robolectric's, which the test moves on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["selviria.ad.preload"])
class PreloadPollingTest {

    @Test
    fun pollingTimerRemovesExpiredAdsAndRefillsThePool() {
        preloadSettings("poll_interval" to 100L, "feed_pool_limit" to 1L)
        load(script("a_dialog", "feed", strategy = 21))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(51))
        synchronized(PreloadManager) {
            PreloadManager.startPolling()
            Thread.sleep(500)
            // The timer waits while another thread caches or takes an ad.
            assertTrue(reports("pre_remove").isEmpty())
        }
        val deadline = System.currentTimeMillis() + 10_000
        // Loops until a removal is reported and the refill has queued work on the main looper.
        while (reports("pre_remove").isEmpty() || shadowOf(Looper.getMainLooper()).isIdle) {
            check(System.currentTimeMillis() < deadline) { "the polling timer removed or refilled nothing" }
            Thread.sleep(50)
        }
        // posid feed, a count of one, and null reportData, because the script sets none.
        assertEquals(listOf("feed", 1, null), reports("pre_remove").single())
        idle()
        assertEquals("feed", PreloadManager.pollPreload("home_dialog", "s")!!.adConfig.posid)
    }
}
