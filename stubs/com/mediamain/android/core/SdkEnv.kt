// Stand-in for the ad SDK's environment: debug only when the system property sdk.debug is true.
package com.mediamain.android.core

object SdkEnv {
    fun isDebug(): Boolean = java.lang.Boolean.getBoolean("sdk.debug")
}
