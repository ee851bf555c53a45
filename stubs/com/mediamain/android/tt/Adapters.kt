// Stand-ins for the ad network's SDK adapters (see com.mediamain.android.core.StandInAdapter).
package com.mediamain.android.tt

import com.mediamain.android.core.StandInAdapter

class TtTemplateAdapter : StandInAdapter()
class TtRewardVideoAdapter : StandInAdapter()
class TtFullScreenVideoAdapter : StandInAdapter()
class TtInterstitialAdapter : StandInAdapter()
class TtInterstitialV2Adapter : StandInAdapter()
class TtBannerAdapter : StandInAdapter()
class TtDrawAdapter : StandInAdapter()
