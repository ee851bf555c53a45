// Stand-in for the ad SDK's request cap: counts the requests of each strategy id per day and
// refuses those past DAILY_CAP.
package com.mediamain.android.strategy

import java.text.SimpleDateFormat
import java.util.Date

object DuvChecker {
    const val DAILY_CAP = 20
    private val counts = HashMap<String, Int>()

    @Synchronized
    fun canRequest(strategyId: String): Boolean {
        val key = SimpleDateFormat("yyyyMMdd").format(Date()) + "|" + strategyId
        val count = counts[key] ?: 0
        if (count >= DAILY_CAP) return false
        counts[key] = count + 1
        return true
    }
}
