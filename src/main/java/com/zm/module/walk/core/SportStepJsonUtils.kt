/*
 * Formats whole seconds as a countdown; minutes are not capped, so 3600 gives "60:00".
 */
package com.zm.module.walk.core

object SportStepJsonUtils {
    /**
     * Seconds as "mm:ss", for example 1799 gives "29:59".
     */
    fun getTimeByMinStep(seconds: Long): String = "%02d:%02d".format(seconds / 60, seconds % 60)
}
