// Stand-in for the ad SDK's preload settings, kept in the SharedPreferences "preload_settings".
package com.mediamain.android.util

import android.content.Context

/**
 * Reads pool limits and poll interval from SharedPreferences, with defaults; saves load time
 * asynchronously.
 */
object PreloadSettings {
    private fun sp(context: Context) = context.getSharedPreferences("preload_settings", Context.MODE_PRIVATE)

    fun getPollInterval(context: Context): Long = sp(context).getLong("poll_interval", 10 * 60 * 1000L)

    fun getFeedPoolLimit(context: Context): Long = sp(context).getLong("feed_pool_limit", 3L)

    fun getInterstitialPoolLimit(context: Context): Long = sp(context).getLong("interstitial_pool_limit", 2L)

    fun getVideoPoolLimit(context: Context): Long = sp(context).getLong("video_pool_limit", 2L)

    fun saveConfigLoadTime(context: Context, time: Long) {
        sp(context).edit().putLong("config_load_time", time).apply()
    }
}
