/*
 * Prepares process-wide state before any activity runs: ARouter with the hw_run route group added
 * directly, then the ad globals and preload polling.
 */
package com.whjby.ynt

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$hw_run`
import selviria.ad.AdViewFactory
import selviria.ad.preload.PreloadManager

class YntApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        ARouter.init(this)
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$hw_run`())
        // Must run before anything reads AdViewFactory.app, which is lateinit and throws while
        // unset.
        AdViewFactory.app = this
        AdViewFactory.adInitTime = System.currentTimeMillis()
        PreloadManager.startPolling()
        PreloadManager.unlockPreload()
    }
}
