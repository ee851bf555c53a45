/*
 * Declares the calls that PreloadManager makes on each ad network's loader; neither call returns a
 * value.
 */
package selviria.ad.preload

import selviria.ad.data.AdConfig

/**
 * An ad network's loader: load requests an ad for adConfig and, once it arrives, hands it to
 * PreloadManager.cacheAdWithId on the main thread.
 */
interface PreloadAdapter {
    fun bindSession(session: String)

    fun load(adConfig: AdConfig)
}
