/*
 * Exercises PreloadManager through the support helpers: load() feeds config scripts and signals
 * readiness, pollPreload takes an ad, and reports() reads what reached AdConfigManager. The tests
 * expect one adapter class per ad type and pools keyed by the ending of the name (_dialog,
 * _chaping, _video), served in priority order. They also expect refills up to the preload_settings
 * limits unless DuvChecker refuses the strategy.
 */
package selviria.ad.preload

import android.content.Context
import com.mediamain.android.core.StandInAd
import com.mediamain.android.strategy.DuvChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import selviria.ad.type.AdType

@RunWith(RobolectricTestRunner::class)
class PreloadManagerTest {

    @Test
    fun readyStateLoadsTheScriptsThroughTheirAdapters() {
        PreloadManager.pollPreload("none", "session-1")
        // Counted first, because earlier calls may already have reported entrances.
        val entrances = reports("pre_entrance").size
        val before = System.currentTimeMillis()
        load(
            script("a_dialog", "tt", AdType.TT_Template.value),
            script("a_chaping", "other", 99),
            script("a_video", "baidu", AdType.BAIDU_REWARD_VIDEO_AD.value)
        )
        assertEquals(entrances + 1, reports("pre_entrance").size)
        val settings = RuntimeEnvironment.getApplication().getSharedPreferences("preload_settings", Context.MODE_PRIVATE)
        assertTrue(settings.getLong("config_load_time", 0) >= before)
        // The ad should carry adtype 1, which is the script's AdType.TT_Template.value, and
        // session-1, which the first poll passed in.
        assertEquals(StandInAd("TtTemplateAdapter", "tt", 1, "session-1"), PreloadManager.pollPreload("a_dialog", "s")!!.ad)
        assertEquals("StandInAdapter", (PreloadManager.pollPreload("a_chaping", "s")!!.ad as StandInAd).adapter)
        assertEquals("BaiduRewardVideoAdapter", (PreloadManager.pollPreload("a_video", "s")!!.ad as StandInAd).adapter)

        // With configs loaded only updateConfig reloads them, and nothing loads until ready.
        PreloadManager.unlockPreload()
        PreloadManager.onPreloadStateChanged(false, true)
        assertEquals(entrances + 1, reports("pre_entrance").size)
        load()
        PreloadManager.unlockPreload()
        // Two more entrances are expected between the empty load's ready signal and the unlock.
        assertEquals(entrances + 3, reports("pre_entrance").size)
    }

    @Test
    fun cachedAdsArePooledByNameAndPriorityForFiftyMinutes() {
        val before = System.currentTimeMillis()
        // dialog_first lacks the _dialog ending, so it joins no pool.
        load(
            script("x_dialog", "low", priority = 2),
            script("y_dialog", "high", priority = 1),
            script("z_chaping", "interstitial"),
            script("w_video", "video"),
            script("dialog_first", "unpooled")
        )
        val feed = drain("home_dialog")
        assertEquals(listOf("high", "low"), feed.map { it.adConfig.posid })
        // Expiry is 50 min = 3,000,000 ms after caching; the upper bound adds the time the test
        // has taken since before.
        assertTrue(feed[0].expiresTime - before in 50 * 60 * 1000L..50 * 60 * 1000L + (System.currentTimeMillis() - before))
        assertEquals(listOf("interstitial"), drain("home_chaping").map { it.adConfig.posid })
        assertEquals(listOf("video"), drain("home_video").map { it.adConfig.posid })
        // Only the first ad cached since the start reports hc_inter.
        assertEquals(1, reports("first_enter_pool").size)
        assertTrue((reports("first_enter_pool")[0] as Map<*, *>).containsKey("hc_inter"))
    }

    @Test
    fun pollHandsOutTheFirstAdReportsAndRefillsBelowTheLimit() {
        preloadSettings("feed_pool_limit" to 2L)
        load(script("a_dialog", "feed", strategy = 11))
        val ad = PreloadManager.pollPreload("home_dialog", "session-2")!!
        assertEquals("feed", ad.adConfig.posid)
        val hit = reports("use_cache").last() as Map<*, *>
        // The hit report must be exactly this map, holding the ad's own id, its posid and the
        // session passed in.
        assertEquals(mapOf("kc_num" to 0, "hc_jhshid" to ad.adId, "hc_shid" to "feed", "ss" to "session-2"), hit)

        // Taking reported the pool state "hcen", which refilled the feed pool up to its limit.
        idle()
        assertEquals(2, drain("home_dialog").size)
        // drain polls once more on the empty pool, and that miss reports an empty hc_shid and
        // show_ids "[]".
        val miss = reports("use_cache").last() as Map<*, *>
        assertEquals("", miss["hc_shid"])
        assertEquals("[]", miss["show_ids"])
    }

    @Test
    fun interstitialRefillStopsAtTheInterstitialLimit() {
        // Feed limit 5 with interstitial limit 2, so a refill that stops at 2 shows the
        // interstitial limit applies.
        preloadSettings("feed_pool_limit" to 5L, "interstitial_pool_limit" to 2L)
        load(script("a_chaping", "interstitial", strategy = 12))
        // Polling an unmatched name returns null but is expected to start the refill from 1 ad to
        // 2.
        assertNull(PreloadManager.pollPreload("none", "s"))
        idle()
        assertEquals(2, drain("a_chaping").size)
    }

    @Test
    fun refillLoadsOnlyWhileDuvCheckerAllowsTheStrategy() {
        load(script("a_video", "video", strategy = 777))
        // DuvChecker counts per strategy and per day, so looping until false spends all of today's
        // requests for 777.
        while (DuvChecker.canRequest("777")) {
            // Uses up today's requests of strategy 777.
        }
        assertEquals("video", PreloadManager.pollPreload("a_video", "s")!!.adConfig.posid)
        idle()
        // The refill is refused, so the pool stays empty once the cached ad is taken.
        assertNull(PreloadManager.pollPreload("a_video", "s"))
    }
}
