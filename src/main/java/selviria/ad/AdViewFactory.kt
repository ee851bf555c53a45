/*
 * Holds ad globals set in YntApplication.onCreate; reading app before then throws.
 */
package selviria.ad

import android.app.Application

object AdViewFactory {
    lateinit var app: Application

    /**
     * When ads were started, in ms.
     */
    var adInitTime: Long = 0L
}
