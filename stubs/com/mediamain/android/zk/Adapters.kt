// Stand-ins for the ad network's SDK adapters (see com.mediamain.android.core.StandInAdapter).
package com.mediamain.android.zk

import com.mediamain.android.core.StandInAdapter

class ZkRewardVideoAdapter : StandInAdapter()
