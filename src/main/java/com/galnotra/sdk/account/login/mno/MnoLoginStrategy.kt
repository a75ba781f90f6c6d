/*
 * Carrier one-key sign-in as a login strategy, plus an adapter that turns its answer into a
 * ResultCallback. startActionReAuth asks the OneKeyLoginAuthService given to setAuthManager for a
 * token and reports to the PreLoginListener. preAuthListener builds a listener that reads the
 * "token" and "service_provider" entries back out of the info map, using "" for either one that is
 * missing. setAuthManager has to come before startActionReAuth, or the sign-in fails with
 * 10027001.
 */
package com.galnotra.sdk.account.login.mno

import android.app.Activity
import android.os.Bundle
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback

/** Carrier one-key sign-in: answers the listener with the login info plus the carrier's "token". */
class MnoLoginStrategy(activity: Activity, loginType: LoginType, listener: PreLoginListener) :
    BaseLoginStrategy(activity, loginType, listener) {

    private var authManager: OneKeyLoginAuthService? = null

    fun setAuthManager(manager: OneKeyLoginAuthService?) {
        authManager = manager
    }

    override fun startActionReAuth(action: Int, extras: Bundle?) {
        // With no service set, the listener is answered at once with failure 10027001 and the
        // plain loginInfo, and no token call is made.
        val manager = authManager ?: return listener.onPreLoginFinish(loginType, false, 10027001, loginInfo)
        // The answer comes in the enqueued call's callback. On success, loginInfo plus a "token"
        // entry is passed on; on error, the call's own errCode is passed on.
        manager.tokenCall(activity).enqueue { result ->
            when (result) {
                is CallResult.Success -> listener.onPreLoginFinish(loginType, true, 0, loginInfo + ("token" to result.value))
                is CallResult.Error -> listener.onPreLoginFinish(loginType, false, result.errCode, loginInfo)
            }
        }
    }
}

/** Passes an MnoLoginStrategy's answer to the callback as AuthorizationParams or an Error. */
fun preAuthListener(callback: ResultCallback<AuthorizationParams, Unit>) =
    BaseLoginStrategy.PreLoginListener { _, success, errCode, info ->
        callback.onComplete(
            if (success) CallResult.Success(AuthorizationParams(info["token"].orEmpty(), info["service_provider"].orEmpty()))
            else CallResult.Error(errCode, "mno pre auth failed", Unit)
        )
    }
