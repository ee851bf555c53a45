// Stand-in for the ad SDK's logger: android.util.Log under the given tag.
package com.mediamain.android.util

import android.util.Log

object Logger {
    fun tag(name: String) = Tag(name)

    class Tag(private val name: String) {
        fun debug(msg: String) {
            Log.d(name, msg)
        }

        fun highlight(msg: String) {
            Log.i(name, msg)
        }

        fun detail(msg: String) {
            Log.v(name, msg)
        }
    }
}
