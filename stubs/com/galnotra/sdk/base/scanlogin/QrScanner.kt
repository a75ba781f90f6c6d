/*
 * STAND-IN for the scan-login QR scanner screen (a camera UI, which can't run here). Starting it
 * opens a scan session for the user; the session names the activity and the user's uid.
 */
package com.galnotra.sdk.base.scanlogin

import android.app.Activity
import com.galnotra.sdk.base.model.AutoLoginUser

object QrScanner {
    /** The open scan session, or null. */
    var session: String? = null
        private set

    fun start(activity: Activity, user: AutoLoginUser) {
        session = "${activity.localClassName}:${user.appUid}"
    }
}
