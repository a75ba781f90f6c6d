/*
 * Groups the SDK's shared preference file names and the package-scoped action of its result
 * broadcasts.
 */
package com.galnotra.sdk.common.constant

import android.content.Context

object Constants {
    object SPConstants {
        const val SP_NAME_LAST_ACCOUNT = "lilith_sdk_last_account"
        const val SP_NAME_ODD_DEVICE_RECORD = "lilith_sdk_odd_device_record"
    }

    /**
     * A null context yields "null" before the suffix, as string templates print null.
     */
    object BroadcastConstants {
        /** The action of this app's SDK result broadcasts. */
        @JvmStatic
        fun getRequiredAction(context: Context?): String = "${context?.packageName}.sdk.ACTION_RESULT"
    }
}
