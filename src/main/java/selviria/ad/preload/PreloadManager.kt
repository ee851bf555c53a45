/*
 * Keeps in-memory pools of preloaded ad objects, fills them from preload configs and hands them
 * out on request. reloadConfigs stores the configs from the preload scripts and starts one load
 * per config through an adapter chosen by ad type. Loaded ads come back through cacheAd or
 * cacheAdWithId, which put them into pool 1, 2 or 3 by a keyword in the config's adName and sort
 * them by priority. The Timer from startPolling drops expired ads and, through reportPoolState,
 * fillPool and refill, tops up any pool below its limit. pollPreload removes the head of the
 * matching pool and reports the take, and the timer task and most public methods synchronize on
 * this object.
 */
package selviria.ad.preload

import android.os.CountDownTimer
import android.util.Log

import com.android.sdk.lib.common.util.CryptoUtils
import com.google.gson.Gson
import com.mediamain.android.baidu.BaiduFeedAdapter
import com.mediamain.android.baidu.BaiduInterstitialAdapter
import com.mediamain.android.baidu.BaiduRewardVideoAdapter
import com.mediamain.android.core.AdapterFactory
import com.mediamain.android.core.SdkEnv
import com.mediamain.android.dsp.DspFeedAdapter
import com.mediamain.android.dsp.DspInterstitialAdapter
import com.mediamain.android.dsp.DspVideoAdapter
import com.mediamain.android.gdt.GdtBannerAdapter
import com.mediamain.android.gdt.GdtInterstitialAdapter
import com.mediamain.android.gdt.GdtRewardVideoAdapter
import com.mediamain.android.gdt.GdtSelfRenderAdapter
import com.mediamain.android.gdt.GdtTemplateAdapter
import com.mediamain.android.ks.KsAdAdapter
import com.mediamain.android.ks.KsDrawAdapter
import com.mediamain.android.ks.KsInterstitialAdapter
import com.mediamain.android.ks.KsRewardVideoAdapter
import com.mediamain.android.ks.KsTemplateAdapter
import com.mediamain.android.strategy.DuvChecker
import com.mediamain.android.tt.TtBannerAdapter
import com.mediamain.android.tt.TtDrawAdapter
import com.mediamain.android.tt.TtFullScreenVideoAdapter
import com.mediamain.android.tt.TtInterstitialAdapter
import com.mediamain.android.tt.TtInterstitialV2Adapter
import com.mediamain.android.tt.TtRewardVideoAdapter
import com.mediamain.android.tt.TtTemplateAdapter
import com.mediamain.android.util.Logger
import com.mediamain.android.util.PreloadSettings
import com.mediamain.android.zk.ZkRewardVideoAdapter

import java.util.Timer
import java.util.TimerTask
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import selviria.ad.AdViewFactory
import selviria.ad.baidu.BaiduExpressInterstitialAdapter
import selviria.ad.baidu.BaiduInterstitial2Adapter
import selviria.ad.data.AdConfig
import selviria.ad.data.PreloadAd
import selviria.ad.repository.AdConfigManager
import selviria.ad.type.AdType

/**
 * Process-wide singleton, so the pools, configs and priorities live until the process ends or
 * reloadConfigs clears them.
 */
object PreloadManager {
    // 预加载池分三类：1-信息流，2-插屏，3-视频
    private val preloadPools: MutableMap<Int, MutableList<PreloadAd>> = LinkedHashMap()

    // 全部广告配置列表
    private val adConfigs = mutableListOf<AdConfig>()

    // 记录预加载优先级
    private val poolPriorities: MutableMap<Int, MutableMap<String, Int>> = LinkedHashMap()

    //默认清理缓存池的间隔时间
    private const val pollIntervalMs = 1000 * 60L

    // 当前取广告时传入的会话标识
    var session: String = ""
        /**
         * Written only by pollPreload; loadAd hands the current value to each new adapter through
         * bindSession.
         */
        private set
    //上报首条缓存标记
    private var firstReportDone: Boolean = false

    /**
     * 开启预加载轮询机制
     */
    fun startPolling() {
        // Read once per call, so a changed setting takes effect only on the next startPolling.
        val poolTime = PreloadSettings.getPollInterval(AdViewFactory.app)
        val infoFlowPoolSize = PreloadSettings.getFeedPoolLimit(AdViewFactory.app)
        val insertPoolSize = PreloadSettings.getInterstitialPoolLimit(AdViewFactory.app)
        val videoPoolSize = PreloadSettings.getVideoPoolLimit(AdViewFactory.app)
        Logger.tag("adPreload").debug("轮询时间：${poolTime}  信息流 缓存池下限：${infoFlowPoolSize}  插屏缓存池下限：${insertPoolSize}  视频缓存池下限：${videoPoolSize}")
        Logger.tag("AdRepository").debug("缓存池轮询时间间隔-----${poolTime}")
        // Each call creates its own Timer and task, so each call adds another polling schedule.
        val timer = Timer()
        val timerTask = object : TimerTask() {
            override fun run() {
                Logger.tag("adPreload").highlight("开始轮询预加载池****************")
                // The label is needed because a bare this here is the TimerTask; locking the
                // object makes removal and refill exclusive with the @Synchronized methods such as
                // cacheAdWithId and pollPreload.
                synchronized(this@PreloadManager) {
                    // Expired ads are removed first so reportPoolState counts only live ads and
                    // refills the gaps they leave.
                    removeExpiredAds()
                    reportPoolState("po")
                }
            }
        }
        // The same value is used for the first delay and the period. Example: in debug builds both
        // are 60000 ms, so the first pass runs one minute after start and then every minute.
        timer.schedule(timerTask, if (SdkEnv.isDebug()) pollIntervalMs else poolTime, if (SdkEnv.isDebug()) pollIntervalMs else poolTime)
    }


    /**
     * 更新广告配置
     */
    @Synchronized
    fun reloadConfigs() {
        AdConfigManager.reportPreEntrance()
        //获取预加载数据源
        val preLoadScripts = AdConfigManager.getPreLoadScripts()
        // Clearing the pools drops every cached ad, while poolPriorities is kept and still steers
        // fillPool after the reload.
        adConfigs.clear()
        preloadPools.clear()
        Log.d("adPreload", "查找每层有预加载广告配置：" + preLoadScripts.size)
        for (script in preLoadScripts) {
            Log.d("adPreload", "预加载广告 script?.contentObj?：" + script?.contentObj)
            // Null scripts and scripts without contentObj are skipped and never reach adConfigs.
            if (script?.contentObj != null) {
                val contentObj = script.contentObj!!
                // Pool choice reads adName and sorting reads priority, both from AdConfig, so they
                // are copied from the script here.
                contentObj.adName = script.name
                contentObj.priority = script.priority
                //加个标签记录是预加载中的广告
                contentObj.preapply = 1
                // adConfigs is the only source that countConfigs, fillMatchingConfigs and fillPool
                // read when refilling.
                adConfigs.add(contentObj)
                //立即加载一次广告
                loadAd(contentObj, -1)
            }
        }
        //保存配置加载时间
        PreloadSettings.saveConfigLoadTime(AdViewFactory.app, System.currentTimeMillis())
    }





    /**
     * 单条广告加载
     */
    private fun loadAd(
        adConfig: AdConfig,
        preapply: Int
    ) {
        Logger.tag("adPreload").debug("预加载广告 id = ${adConfig.posid} , adtype =  ${adConfig.adtype}，priority = ${adConfig.priority}")
        // Several pairs of type values share one adapter class; types not listed fall through to
        // AdapterFactory.create, and the result is nullable, so the calls below use safe calls.
        val adapter: PreloadAdapter? = when (adConfig.adtype) {
            AdType.TT_Template.value,
            AdType.TT_TEMPLATE_TYPE.value -> {
                TtTemplateAdapter()
            }

            AdType.TT_Reward_Video.value,
            AdType.TT_REWARD_TYPE.value -> {
                TtRewardVideoAdapter()
            }

            AdType.GDT_Reward_Video.value,
            AdType.GDT_REWARD_TYPE.value -> {
                GdtRewardVideoAdapter()
            }

            AdType.GDT_Template.value,
            AdType.GDT_TEMPLATE_TYPE.value -> {
                GdtTemplateAdapter()
            }

            AdType.KS_Ad.value,
            AdType.KS_AD_NEW.value -> {
                KsAdAdapter()
            }

            AdType.KS_SELF_RENDER_NEW.value,
            AdType.KS_SELF_RENDER_NEW_2.value -> {
                KsAdAdapter()
            }

            AdType.KS_Reward_Video.value,
            AdType.KS_REWARD_VIDEO_NEW.value -> {
                KsRewardVideoAdapter()
            }

            AdType.KS_Template.value,
            AdType.KS_TEMPLATE_NEW.value -> {
                KsTemplateAdapter()
            }

            AdType.KS_INTERSTITIAL.value -> {
                KsInterstitialAdapter()
            }

            AdType.KS_DRAW_TYPE.value -> {
                KsDrawAdapter()
            }

            AdType.ZK_Reward_Video.value -> {
                ZkRewardVideoAdapter()
            }

            AdType.TT_FullScreen_Video.value,
            AdType.TT_FULLSCREEN_TYPE.value -> {
                TtFullScreenVideoAdapter()
            }

            AdType.GDT_Interstitial_AD.value,
            AdType.GDT_INTERSTITIAL_TYPE.value -> {
                GdtInterstitialAdapter()
            }

            AdType.GDT_INTERSTITIAL_V2_TYPE.value -> {
                GdtInterstitialAdapter()
            }

            AdType.TT_INTERSTITIAL_AD.value,
            AdType.TT_INTERSTITIAL_TYPE.value -> {
                TtInterstitialAdapter()
            }

            AdType.TT_INTERSTITIAL_V2_TYPE.value -> {
                TtInterstitialV2Adapter()
            }

            AdType.TT_BANNER_AD.value,
            AdType.TT_BANNER_TYPE.value -> {
                TtBannerAdapter()
            }

            AdType.TT_DRAW_TYPE.value -> {
                TtDrawAdapter()
            }

            AdType.GDT_BANNER_AD.value,
            AdType.GDT_BANNER_TYPE.value -> {
                GdtBannerAdapter()
            }

            AdType.GDT_SELF_RENDER.value -> {
                GdtSelfRenderAdapter()
            }

            AdType.GDT_SELF_RENDER_NEW.value -> {
                GdtSelfRenderAdapter()
            }

            AdType.DSP_VIDEO.value -> {
                DspVideoAdapter()
            }

            AdType.DSP_FEED.value -> {
                DspFeedAdapter()
            }

            AdType.DSP_INTER.value -> {
                DspInterstitialAdapter()
            }

            AdType.BAIDU_INTERSTITIAL_AD.value -> {
                BaiduInterstitialAdapter()
            }

            AdType.BAIDU_INTERSTITIAL_AD_2.value -> {
                BaiduInterstitial2Adapter()
            }

            AdType.BAIDU_EXPRESS_INTERSTITIAL_AD.value -> {
                BaiduExpressInterstitialAdapter()
            }

            AdType.BAIDU_REWARD_VIDEO_AD.value -> {
                BaiduRewardVideoAdapter()
            }

            AdType.BAIDU_FEED_AD.value -> {
                BaiduFeedAdapter()
            }

            else -> {
                AdapterFactory.create(adConfig.adtype)
            }
        }
        // The retry countdown below is scheduled even when nothing was loaded.
        adapter?.bindSession(session)
        // bindSession runs before load so the adapter holds the session that was current when this
        // load began.
        adapter?.load(adConfig)
        // A preapply of -1 makes startRetryCountdown take the retry count from adConfig.preapply,
        // which reloadConfigs sets to 1 for every preloaded config.
        GlobalScope.launch {
            delay(10000)
            startRetryCountdown(adConfig, preapply)
        }
    }

    @Synchronized
    fun refill(adConfig: AdConfig?) {
        // Passing -1 means the retry count comes from adConfig.preapply rather than from a
        // caller's remaining count.
        refillWithStrategy(adConfig, -1)
    }

    /**
     * DUV 未达到时加载广告补充库存
     */
    @Synchronized
    fun refillWithStrategy(adConfig: AdConfig?, preapply: Int) {
        if (adConfig == null) return
        // The strategy id is turned into a string for DuvChecker; when it refuses, no adapter is
        // created and no retry countdown starts.
        if (DuvChecker.canRequest(adConfig.strategy_id.toString())) {
            Logger.tag("adPreload").debug("补充的库存计划：$adConfig")
            //真的需要补充时再获取广告实例
            loadAd(adConfig, preapply)
        } else {
            Log.d("adPreload", "DUV已达到，不再继续补充预加载广告$adConfig")
        }
    }

    /**
     * 缓存广告
     */
    @Synchronized
    fun cacheAd(adConfig: AdConfig, adInstance: Any) {
        // Ads cached this way carry an empty adId, which takeFromPool later reports as hc_jhshid.
        cacheAdWithId(adConfig, adInstance, "")
    }

    @Synchronized
    fun cacheAdWithId(adConfig: AdConfig, adInstance: Any, adId: String) {
        val showId = adConfig.posid
        val adName = adConfig.adName
        val priority = adConfig.priority
        //按层存放到对应池中
        val preloadAd = PreloadAd().apply {
            this.adConfig = adConfig
            // Expiry is 50 × 60 × 1000 = 3,000,000 ms after caching; the first polling pass at or
            // after that time removes the ad.
            this.expiresTime = System.currentTimeMillis() + 50 * 60 * 1000
            this.priority = priority
            this.adId = adId
            this.ad = adInstance
        }
        // Keywords are tried in the order dialog, chaping, video and need an index above 0.
        // Example: "home_dialog" has dialog at index 5 and goes to pool 1, while "dialog_home" has
        // it at 0 and is not pooled.
        if (!adName.isNullOrEmpty()) {
            if (adName.indexOf("dialog") > 0) {
                addToPool(preloadAd, showId, 1)
            } else if (adName.indexOf("chaping") > 0) {
                addToPool(preloadAd, showId, 2)
            } else if (adName.indexOf("video") > 0) {
                addToPool(preloadAd, showId, 3)
            }
        }
        // Elapsed time uses integer division. Example: 12,900 ms since adInitTime reports hc_inter
        // as 12.
        if (!firstReportDone) {
            Logger.tag("adPreload").debug("首条预加载上报 ${AdViewFactory.adInitTime}")
            Logger.tag("adPreload").debug("首条预加载上报秒数 ${(System.currentTimeMillis() - AdViewFactory.adInitTime) / 1000}")
            val firstReportData = mutableMapOf<String, Any?>()
            val firstReportTime = (System.currentTimeMillis() - AdViewFactory.adInitTime) / 1000
            firstReportData["hc_inter"] = firstReportTime
            AdConfigManager.reportFirstEnterPoolTime(firstReportData)
        }
        // Set even when the ad went into no pool, so the first-cache report is sent at most once
        // per process.
        firstReportDone = true
    }

    private fun addToPool(ad: PreloadAd, showId: String, adAreaId: Int) {
        // newPool is used only when this pool does not exist yet; otherwise the ad is appended to
        // the existing list.
        val newPool = mutableListOf<PreloadAd>()
        val other: MutableList<PreloadAd>?
        // 加入对应层级的预加载池
        newPool.add(ad)
        // Hash of time, posid and a random UUID, with a plain random UUID if hashing throws. It is
        // written onto the AdConfig object, which every PreloadAd built from that config
        // references.
        val hcid = try {
            CryptoUtils.HASH.md5(System.currentTimeMillis().toString() + ad.adConfig.posid + UUID.randomUUID().toString())
        } catch (e: Exception) {
            UUID.randomUUID().toString()
        }
        ad.adConfig.hcid = hcid
        if (preloadPools[adAreaId] == null) {
            preloadPools[adAreaId] = newPool
        } else {
            other = preloadPools[adAreaId]
            other?.add(ad)
        }

        //有新层级就要记录他的优先级
        if (poolPriorities[adAreaId] == null) {
            // Each pool keeps posid to priority; a later ad with the same posid replaces the
            // recorded value. fillPool compares candidate configs against this map.
            poolPriorities[adAreaId] = LinkedHashMap()
        }
        val priorities = poolPriorities[adAreaId]
        priorities?.put(showId, ad.priority)
        //有新广告进入预加载池 按优先级排序
        val sortedPool = preloadPools[adAreaId]
        if (sortedPool != null && sortedPool.size > 1) {
            // Ascending order puts the smallest priority value at index 0, which takeFromPool
            // removes first; the sort is stable, so equal priorities keep arrival order.
            sortedPool.sortWith(PreloadPriorityComparator())
        }
        Logger.tag("adPreload").debug("预加载池入库------------------")
        logPoolSizes()
    }


    /**
     * 清理过期广告
     */
    private fun removeExpiredAds() {
        // Only the map is copied; the lists are the live pool lists, so the removeAll below edits
        // the real pools.
        val tempPool: MutableMap<Int, MutableList<PreloadAd>> = LinkedHashMap(preloadPools)


        if (tempPool.isNotEmpty()) {
            val iterator = tempPool.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val ads = entry.value
                for (element in ads.toList()) {
                    val copyExpiredList = mutableListOf<PreloadAd>()
                    //找到过期的，copy进去 ,再筛选库存中无效的一并删除
                    for (i in ads) {
                        if (isExpired(i)) {
                            copyExpiredList.add(i)
                        }
                    }
                    if (copyExpiredList.isNotEmpty()) {
                        try {
                            val adConfig = copyExpiredList.first().adConfig
                            // One report per pool covers all its expired entries, using the first
                            // entry's posid and reportData with the total count.
                            AdConfigManager.reportPreRemove(adConfig.posid, copyExpiredList.size, adConfig.reportData)
                            for (j in copyExpiredList) {
                                Log.d("adPreload", "被清理掉的Ad：preload:${j}")
                            }
                            // If reporting throws, the exception is swallowed before removeAll
                            // runs, so those ads stay in the pool until a later pass.
                            ads.removeAll(copyExpiredList) // 删除过期广告
                        } catch (_: Exception) {

                        }
                    }
                }
            }
        }
    }

    /**
     * 某层预加载计划数
     */
    private fun countConfigs(adName: String): Int {
        var i = 0
        // Iterates a snapshot so later changes to adConfigs do not disturb the loop.
        val tempConfigs = ArrayList(adConfigs)
        for (config in tempConfigs) {
            if (nameContains(config.adName, adName)) {
                Logger.tag("adPreload").debug("全部计划明细： $config")
                i++
            }
        }
        return i
    }

    private fun fillMatchingConfigs(
        filteredConfigs: MutableList<AdConfig>,
        needCount: Long,
        adName: String
    ): List<AdConfig> {
        val tempConfigs = ArrayList(adConfigs)
        // needCount here is the pool limit passed in by fillPool, not the shortfall; a list
        // already at or above it is returned unchanged.
        if (filteredConfigs.size < needCount) {
            for (config in tempConfigs) {
                //找到这一层的
                if (nameContains(config.adName, adName)) {
                    filteredConfigs.add(config)
                    if (filteredConfigs.size == needCount.toInt()) {
                        for (c in filteredConfigs) {
                            Logger.tag("adPreload").debug("${adName}补充完计划后：$c")
                        }
                        return filteredConfigs
                    }
                }
            }
            // Each pass appends matching configs in adConfigs order until the size reaches
            // needCount, so a config can appear several times. Example: needCount 3 with one
            // matching config A gives [A, A, A]. The recursion ends only if at least one config
            // matches adName, which saveAndReport checks through countConfigs before calling in.
            fillMatchingConfigs(filteredConfigs, needCount, adName)
        }
        return filteredConfigs
    }

    /**
     * 取出广告展示
     */
    @Synchronized
    fun pollPreload(sspName: String, session: String): PreloadAd? {
        // Stored before taking so loads started by the refill inside takeFromPool bind this
        // session.
        this.session = session
        Logger.tag("adPreload").debug("pollPreload")
        return takeFromPool(sspName)
    }

    private fun takeFromPool(sspName: String): PreloadAd? {
        var found: PreloadAd? = null
        //出库库存数量
        var kcNum: Int = 0

        // Only the map is copied; removeAt on these lists removes the ad from the live pool.
        val tempPool: MutableMap<Int, MutableList<PreloadAd>> = LinkedHashMap(preloadPools)
        val map = LinkedHashMap<String, Any?>()

        // Collects posids from pools 1, 2 and 3 in that order and stores them as a JSON array
        // string under show_ids.
        fun reportShowId() {
            val shIds = mutableListOf<String>()
            tempPool[1]?.let { for (ad in it) {
                shIds.add(ad.adConfig.posid) }
            }
            tempPool[2]?.let { for (ad in it) {
                shIds.add(ad.adConfig.posid) }
            }
            tempPool[3]?.let { for (ad in it) {
                shIds.add(ad.adConfig.posid) }
            }
            map["adName"] = sspName
            map["show_ids"] = Gson().toJson(shIds)
        }

        //插屏 2 ，视频3  信息流 1  --固定分类
        //取排序后的第一个广告展示
        if (sspName.indexOf("dialog") > 0) {
            val list = tempPool[1]
            if (list != null) {
                if (list.size > 0) {
                    found = list.removeAt(0)
                    if (SdkEnv.isDebug()) reportShowId()
                } else {
                    reportShowId()
                }
            }
            // Counted after removal. Example: pool 1 holds 3 ads, one is taken, and kc_num is 2.
            kcNum = tempPool[1]?.size ?: 0
        } else if (sspName.indexOf("chaping") > 0) {
            val list = tempPool[2]
            if (list != null) {
                if (list.size > 0) {
                    found = list.removeAt(0)
                    if (SdkEnv.isDebug()) reportShowId()
                } else {
                    reportShowId()
                }
            }
            kcNum = tempPool[2]?.size ?: 0

        } else if (sspName.indexOf("video") > 0) {
            val list = tempPool[3]
            if (list != null) {
                if (list.size > 0) {
                    found = list.removeAt(0)
                    if (SdkEnv.isDebug()) reportShowId()
                } else {
                    reportShowId()
                }
            }
            kcNum = tempPool[3]?.size ?: 0
        } else {
            // With no keyword match nothing is taken and found stays null.
            reportShowId()
        }
        logPoolSizes()


        map["kc_num"] = kcNum
        Logger.tag("adPreload").highlight("预加载池出库------------------")
        if (found != null) {
            Logger.tag("adPreload").debug("出库明细：$found")
            map["hc_jhshid"] = found.adId
            map["hc_shid"] = found.adConfig.posid
            map["ss"] = session

        } else {
            map["hc_jhshid"] = ""
            map["hc_shid"] = ""
            map["ss"] = session
            Logger.tag("adPreload").debug("预加载池未找到匹配的广告位")
        }
        // Sent whether or not an ad was found, with empty ids on a miss.
        AdConfigManager.reportUseCache(map)
        //上报一次池子出库
        reportPoolState("hcen")
        return found
    }

    private fun isExpired(preloadAd: PreloadAd?): Boolean {
        // Expired once the current time reaches expiresTime; a null ad is treated as expired
        // because the fallback is 0.
        return System.currentTimeMillis() >= (preloadAd?.expiresTime ?: 0L)
    }

    private fun nameContains(adName: String?, keyword: String): Boolean {
        // Requires an index above 0, so a name that begins with the keyword, or is null, does not
        // match.
        return adName != null && adName.indexOf(keyword) > 0
    }

    private class ConfigPriorityComparator : Comparator<AdConfig> {
        /**
         * Ascending priority, so configs with smaller values are refilled first.
         */
        override fun compare(o1: AdConfig, o2: AdConfig): Int = compareValues(o1.priority, o2.priority)
    }

    private class PreloadPriorityComparator : Comparator<PreloadAd> {
        override fun compare(o1: PreloadAd, o2: PreloadAd): Int = compareValues(o1.priority, o2.priority)
    }

    @Synchronized
    fun onPreloadStateChanged(ready: Boolean, updateConfig: Boolean = false) {
        // Reloads only when ready and either no configs are held or updateConfig is set; if the
        // scripts yield no configs, every later ready call reloads again.
        if (ready && (adConfigs.isEmpty() || updateConfig)) {
            reloadConfigs()
        }
    }

    /**
     * Not synchronized; it reads a copy of the map, but the lists inside are the live pools.
     */
    fun logPoolSizes() {
        val tempPool: Map<Int, MutableList<PreloadAd>> = LinkedHashMap(preloadPools)
        Logger.tag("adPreload").detail("信息流预加载池数量：${tempPool[1]?.size ?: 0}")
        // 获取特定池的引用
        tempPool[1]?.let { pool ->

            pool.forEach {
                Logger.tag("adPreload").detail("信息流库存明细：$it")
            }
        }
        Logger.tag("adPreload").detail("插屏预加载池数量：${tempPool[2]?.size ?: 0}")
        tempPool[2]?.let { pool ->
            pool.forEach {
                Logger.tag("adPreload").detail("插屏库存明细：$it")
            }
        }
        Logger.tag("adPreload").detail("视频预加载池数量：${tempPool[3]?.size ?: 0}")
        tempPool[3]?.let { pool ->
            pool.forEach {
                Logger.tag("adPreload").detail("视频库存明细：$it")
            }
        }
    }

    @Synchronized
    fun updateSection(section_preload: String) {
    }

    @Synchronized
    fun clearSection(section_preload: String) {
    }


    fun unlockPreload() {
        Logger.tag("adPreload").debug("解锁调用预加载")
        // With configs already held this does nothing, since updateConfig defaults to false.
        onPreloadStateChanged(true)
    }


    private fun reportPoolState(trigType: String) {
        // One id per pass; fillPool stamps it on every config it refills, so refills of all three
        // pools in one pass share it.
        val requestId: String = try {
            CryptoUtils.HASH.md5(System.currentTimeMillis().toString() + UUID.randomUUID().toString())
        } catch (e: Exception) {
            UUID.randomUUID().toString()
        }
        val reportData = mutableMapOf<String, Any?>()
        val infoFlowKcLimit = PreloadSettings.getFeedPoolLimit(AdViewFactory.app)
        val insertKcLimit = PreloadSettings.getInterstitialPoolLimit(AdViewFactory.app)
        val videoKcLimit = PreloadSettings.getVideoPoolLimit(AdViewFactory.app)
        // Limits are re-read each pass; the snapshots fix the pool sizes and priorities used for
        // this pass's decisions.
        val tempPool: Map<Int, MutableList<PreloadAd>> = LinkedHashMap(preloadPools)
        val tempPriorities: Map<Int, MutableMap<String, Int>> = LinkedHashMap(poolPriorities)
        reportData["trg_Type"] = trigType

        // reportData is reused for the three pools; each call overwrites kc_num, kc_limit and
        // hc_detail, while trg_Type stays from above.
        fun saveAndReport(kcType: Int, chName: String, compareValue: Long) {
            val subShCount = tempPool[kcType]?.size ?: 0
            reportData["kc_num"] = subShCount
            reportData["kc_limit"] = compareValue
            // Refill runs only below the limit. Example: limit 3 with 1 ad calls fillPool with
            // compareValue 3 and needCount 2.
            if ((tempPool[kcType]?.size ?: 0) < compareValue) {
                val needPlannedCount = countConfigs(chName)
                if (needPlannedCount > 0) {
                    Logger.tag("adPreload").debug("有${chName}计划")
                    fillPool(
                        chName,
                        tempPriorities[kcType],
                        compareValue,
                        compareValue - (tempPool[kcType]?.size ?: 0),
                        requestId
                    )
                } else {
                    Logger.tag("adPreload").debug("没有配置${chName}预加载计划")
                }
            } else {
                Logger.tag("adPreload").highlight("${chName}库存已满！！！   无需补充！")
            }
            // Builds hc_detail by joining the CacheDetail strings of every ad in this pool.
            val detailBuffer = StringBuffer()
            tempPool[kcType]?.forEach { preloadAd: PreloadAd ->
                detailBuffer.append(
                    CacheDetail(
                        preloadAd.adConfig.hcid,
                        preloadAd.adId,preloadAd.adConfig.posid,  preloadAd.priority, preloadAd.adConfig.adtype
                    ).toString()
                )
            }
            reportData["hc_detail"] = detailBuffer.toString()
            if (SdkEnv.isDebug()) {
                AdConfigManager.reportCachePoolDetail(reportData)
            } else {
                // Outside debug builds each pool's detail is sent with probability 0.2, about one
                // pass in five.
                if (Math.random() <= 0.2) {
                    AdConfigManager.reportCachePoolDetail(reportData)
                }

            }
        }
        // Pools are checked in the order 1, 2, 3, with the same keywords cacheAdWithId uses to
        // place ads.
        saveAndReport(1, "dialog", infoFlowKcLimit)
        saveAndReport(2, "chaping", insertKcLimit)
        saveAndReport(3, "video", videoKcLimit)
    }

    /**
     * 库存不足时按优先级补充预加载计划
     */
    private fun fillPool(currentPoolName: String, priorities: MutableMap<String, Int>?, compareValue: Long, needCount: Long, reportId: String) {
        Logger.tag("adPreload").debug("需补充${currentPoolName}广告个数：$needCount")
        val tempConfigs = ArrayList(adConfigs)
        val filteredConfigs = mutableListOf<AdConfig>()
        // A matching config is added once for each recorded posid that differs from its own and
        // whose priority is not below the config's. Example: priorities {A:2, B:5} and config C
        // with priority 3 add C once, via B. With no recorded priorities nothing is added here.
        for (config in tempConfigs) {
            if (nameContains(config.adName, currentPoolName)) {
                //池中没有的、与池中同优先级或更高优先级的计划
                priorities?.forEach {
                    if (config.posid != it.key) {
                        if (config.priority == it.value || config.priority < it.value) {
                            Logger.tag("adPreload").debug("补充预加载池中没有的但跟池中同优先级或比池中更高优先级的未出现的计划：$config")
                            filteredConfigs.add(config)
                        }
                    }
                }
            }
        }
        //不足时按层级补足计划
        val configs = fillMatchingConfigs(filteredConfigs, compareValue, currentPoolName)

        // Sorted ascending by priority, then only indices 0 to needCount − 1 are refilled; the
        // return at index needCount leaves fillPool. Example: 3 configs with needCount 2 refill
        // two.
        configs.takeIf { it.isNotEmpty() }?.sortedWith(ConfigPriorityComparator())?.forEachIndexed { index, refillConfig ->
            //触发补货
            if (index == needCount.toInt()) {
                Logger.tag("adPreload").debug("达到补偿目标 跳出循环$index ")
                return
            }
            // Written onto the shared AdConfig object, so the config keeps the id of the latest
            // pass that refilled it.
            refillConfig.hc_requestid=reportId
            // refill is @Synchronized; the caller already holds the same monitor from the timer
            // task or pollPreload, and Kotlin locks are reentrant.
            refill(refillConfig)
        }

    }


    private fun startRetryCountdown(adConfig: AdConfig, preapply: Int) {
        // The total countdown is preapplyTime × 5000 ms, one tick per 5 s.
        val countdownInterval: Long = 1000 * 5L
        // CountDownTimer posts through an Android Handler, so it is created on the main thread,
        // which has a Looper.
        GlobalScope.launch(Dispatchers.Main) {
            // -1 means use the config's own count; any other value is the remaining count passed
            // from an earlier retry.
            var preapplyTime = if (preapply == -1) adConfig.preapply else preapply
            val timer: CountDownTimer = object : CountDownTimer(preapplyTime * countdownInterval, countdownInterval) {
                override fun onFinish() {
                }

                // Runs on the main thread outside the object lock; the pools are read through a
                // copy, and refillWithStrategy takes the lock itself.
                override fun onTick(millisUntilFinished: Long) {
                    if (preapplyTime > 0) {
                        //递减
                        --preapplyTime
                        val map = LinkedHashMap<Int, MutableList<PreloadAd>>()
                        map.putAll(preloadPools)
                        if (nameContains(adConfig.adName, "dialog")) {
                            //库存中已有广告则不再重试
                            if (!map[1].isNullOrEmpty()) {
                                return
                            }
                            Log.w("adPreload", "10秒内未预加载到广告，dialog执行重试: 库存：${map[1]?.size}  showId： ${adConfig.posid} 剩余preapply：${preapplyTime}次")
                            // Passes the decremented count so the next countdown continues from
                            // it. Example: count 1 ticks to 0 and retries once; that retry's
                            // countdown starts at 0, so no further retry follows.
                            refillWithStrategy(adConfig, preapplyTime)
                        } else if (nameContains(adConfig.adName, "chaping")) {
                            if (!map[2].isNullOrEmpty()) {
                                return
                            }
                            Log.w("adPreload", "10秒内未预加载到广告，chaping执行重试：库存：${map[2]?.size}  showId： ${adConfig.posid} 剩余preapply：${preapplyTime}次")
                            refillWithStrategy(adConfig, preapplyTime)
                        } else if (nameContains(adConfig.adName, "video")) {
                            if (!map[3].isNullOrEmpty()) {
                                return
                            }
                            Log.w("adPreload", "10秒内未预加载到广告，video执行重试：库存：${map[3]?.size} showId： ${adConfig.posid} 剩余preapply：${preapplyTime}次")
                            refillWithStrategy(adConfig, preapplyTime)
                        }
                    }
                }
            }
            timer.start()
        }
    }

    /**
     * Holds one pooled ad's ids, priority and type for the hc_detail report string.
     */
    data class CacheDetail(
        var hcid: String?, //缓存id
        var hcJhshid: String,
        var hcShid: String, //集合中广告位id
        var priority: Int, //优先级
        var adType: Int,//广告类型
    ) {
        /**
         * The text uses the report's key names (hc_jhshid, hc_shid) rather than the property
         * names, and this string is what goes into hc_detail.
         */
        override fun toString() = "CacheDetailBigData(hcid=$hcid, hc_jhshid=$hcJhshid, hc_shid=$hcShid, priority=$priority, adType=$adType)"

    }

}
