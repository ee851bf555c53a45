/*
 * Holds the settings of one ad placement. Every field has a default, so JSON that lacks some keys
 * still builds one.
 */
package selviria.ad.data

data class AdConfig(
    var posid: String = "",
    var adtype: Int = 0,
    var priority: Int = 0,
    var adName: String? = null,
    var preapply: Int = 0,
    var strategy_id: Int = 0,
    var hcid: String? = null,
    var hc_requestid: String? = null,
    var reportData: String? = null,
)
