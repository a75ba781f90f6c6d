/*
 * STAND-IN for the carrier one-key sign-in SDKs (ChuangLan Shanyan, Aliyun number auth) behind
 * our auth services. Init fails for a blank secret; the service is available once inited on a
 * device with a ready SIM; tokens derive from the vendor, the secret, the SIM operator and the time.
 */
package com.galnotra.sdk.base.strategy.login

import android.app.Activity
import android.content.Context
import android.telephony.TelephonyManager
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.account.Vendor
import com.galnotra.sdk.account.login.mno.MnoLoginManager
import com.galnotra.sdk.core.async.AsyncCall
import com.galnotra.sdk.core.async.CallResult

abstract class OneKeyAuthStandIn(private val vendor: Vendor) : OneKeyLoginAuthService {
    private var secret = ""
    private var telephony: TelephonyManager? = null
    private var prefetched: Pair<String, Long>? = null

    override fun vendor() = vendor

    override fun initServiceCall(context: Context, secret: String, manager: MnoLoginManager) = AsyncCall<Unit, Unit> { cb ->
        if (secret.isBlank()) return@AsyncCall cb.onComplete(CallResult.Error(1001, "$vendor: blank secret", Unit))
        this.secret = secret
        telephony = context.getSystemService(TelephonyManager::class.java)
        manager.currentManager = this
        cb.onComplete(CallResult.Success(Unit))
    }

    override fun isAvailable() = secret.isNotEmpty() && telephony?.simState == TelephonyManager.SIM_STATE_READY

    override fun accelerate(timeout: Int) {
        if (isAvailable()) prefetched = token() to System.currentTimeMillis() + timeout * 1000L
    }

    override fun tokenCall(activity: Activity) = AsyncCall<String, Unit> { cb ->
        val ahead = prefetched?.takeIf { it.second > System.currentTimeMillis() }?.first
        prefetched = null
        cb.onComplete(if (isAvailable()) CallResult.Success(ahead ?: token()) else CallResult.Error(1022, "$vendor: no carrier", Unit))
    }

    private fun token() = "$vendor-" + "$secret|${telephony?.simOperator}|${System.nanoTime()}".hashCode().toUInt().toString(16)
}
