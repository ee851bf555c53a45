/*
 * A cached ad. adConfig must be set before it is read, and expiresTime is in epoch milliseconds.
 */
package selviria.ad.data

class PreloadAd {
    lateinit var adConfig: AdConfig
    var expiresTime: Long = 0L
    var priority: Int = 0
    var adId: String = ""
    var ad: Any? = null
}
