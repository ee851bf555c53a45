// Stand-in for the ad SDK's hash helper.
package com.android.sdk.lib.common.util

import java.security.MessageDigest

object CryptoUtils {
    object HASH {
        fun md5(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
