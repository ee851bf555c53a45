// Stand-in for the ad networks' SDKs: every adapter is a StandInAdapter, whose load fills the
// request with a StandInAd made from the config and hands it to PreloadManager on the main thread,
// as a network SDK's callback would. AdapterFactory gives one for the other ad types.
package com.mediamain.android.core

import android.os.Handler
import android.os.Looper
import java.util.UUID
import selviria.ad.data.AdConfig
import selviria.ad.preload.PreloadAdapter
import selviria.ad.preload.PreloadManager

data class StandInAd(val adapter: String, val posid: String, val adtype: Int, val session: String)

open class StandInAdapter : PreloadAdapter {
    private var session = ""

    override fun bindSession(session: String) {
        this.session = session
    }

    override fun load(adConfig: AdConfig) {
        val ad = StandInAd(javaClass.simpleName, adConfig.posid, adConfig.adtype, session)
        val adId = UUID.randomUUID().toString()
        Handler(Looper.getMainLooper()).post { PreloadManager.cacheAdWithId(adConfig, ad, adId) }
    }
}

object AdapterFactory {
    fun create(adtype: Int): PreloadAdapter? = StandInAdapter()
}
