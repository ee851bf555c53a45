// Stand-ins for the ad network's SDK adapters (see com.mediamain.android.core.StandInAdapter).
package com.mediamain.android.ks

import com.mediamain.android.core.StandInAdapter

class KsAdAdapter : StandInAdapter()
class KsRewardVideoAdapter : StandInAdapter()
class KsTemplateAdapter : StandInAdapter()
class KsInterstitialAdapter : StandInAdapter()
class KsDrawAdapter : StandInAdapter()
