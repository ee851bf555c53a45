/*
 * Gives one name to the preferences file that clock-in records are read from.
 */
package com.zm.common

object Kue {
    /**
     * Name of the app's SharedPreferences.
     */
    const val kue = "kue"
}
