package com.galnotra.sdk.base.manager

import android.app.Activity
import com.galnotra.sdk.base.config.SDKConfig
import com.tencent.captchasdk.TCaptchaDialog

/** Our wrapper of Tencent's captcha SDK; the captcha app id is the SDK's app id. */
class TencentCaptchaManager private constructor() {

    /** Shows the captcha; callback gets its ticket and randstr, both "" when it fails. */
    fun captcha(activity: Activity, callback: (ticket: String, randstr: String) -> Unit) = activity.runOnUiThread {
        TCaptchaDialog(activity, SDKConfig.configParams.appId, { result ->
            val ok = result.optInt("ret", -1) == 0
            callback(if (ok) result.optString("ticket") else "", if (ok) result.optString("randstr") else "")
        }, null).show()
    }

    companion object {
        private val manager by lazy { TencentCaptchaManager() }

        @JvmStatic
        fun getInstance() = manager
    }
}
