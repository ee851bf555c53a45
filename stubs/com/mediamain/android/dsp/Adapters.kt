// Stand-ins for the ad network's SDK adapters (see com.mediamain.android.core.StandInAdapter).
package com.mediamain.android.dsp

import com.mediamain.android.core.StandInAdapter

class DspVideoAdapter : StandInAdapter()
class DspFeedAdapter : StandInAdapter()
class DspInterstitialAdapter : StandInAdapter()
