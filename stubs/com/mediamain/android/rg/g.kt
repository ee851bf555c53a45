// Stand-in for the ad SDK's date helper: g.b.d() is today's date as yyyy-MM-dd.
package com.mediamain.android.rg

import java.text.SimpleDateFormat
import java.util.Date

class g {
    fun d(): String = SimpleDateFormat("yyyy-MM-dd").format(Date())

    companion object {
        @JvmField
        val b = g()
    }
}
