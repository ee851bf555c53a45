// Stand-ins for the ad network's SDK adapters (see com.mediamain.android.core.StandInAdapter).
package selviria.ad.baidu

import com.mediamain.android.core.StandInAdapter

class BaiduInterstitial2Adapter : StandInAdapter()
class BaiduExpressInterstitialAdapter : StandInAdapter()
