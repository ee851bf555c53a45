/*
 * Checks that a pool found empty about ten seconds after a load is loaded again.
 */
package selviria.ad.preload

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreloadRetryTest {

    @Test
    fun emptyAreaTenSecondsAfterALoadRetriesIt() {
        // With a feed limit of 0 nothing but the retry fills the feed pool again.
        preloadSettings("feed_pool_limit" to 0L)
        load(script("a_dialog", "feed", priority = 0, strategy = 31))
        assertEquals("feed", PreloadManager.pollPreload("home_dialog", "s")!!.adConfig.posid)
        idle()
        // Taking the only ad empties the pool, and a limit of 0 means no refill follows.
        assertNull(PreloadManager.pollPreload("home_dialog", "s"))
        // Sleeps on the wall clock; 10.5 s passes the ten-second mark.
        Thread.sleep(10_500)
        idle()
        assertEquals("feed", PreloadManager.pollPreload("home_dialog", "s")!!.adConfig.posid)
    }
}
