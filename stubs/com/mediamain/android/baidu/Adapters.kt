// Stand-ins for the ad network's SDK adapters (see com.mediamain.android.core.StandInAdapter).
package com.mediamain.android.baidu

import com.mediamain.android.core.StandInAdapter

class BaiduInterstitialAdapter : StandInAdapter()
class BaiduRewardVideoAdapter : StandInAdapter()
class BaiduFeedAdapter : StandInAdapter()
