// Stand-ins for the ad network's SDK adapters (see com.mediamain.android.core.StandInAdapter).
package com.mediamain.android.gdt

import com.mediamain.android.core.StandInAdapter

class GdtRewardVideoAdapter : StandInAdapter()
class GdtTemplateAdapter : StandInAdapter()
class GdtInterstitialAdapter : StandInAdapter()
class GdtBannerAdapter : StandInAdapter()
class GdtSelfRenderAdapter : StandInAdapter()
