/*
 * Splits the results of the SMS sign-in request into onSuccess and onFail. HandlerObserver has
 * already dropped every other event before onResult runs.
 */
package com.galnotra.sdk.account.base.observer

import com.galnotra.sdk.account.base.handler.VerifyHandler
import com.galnotra.sdk.base.handler.HandlerObserver
import org.json.JSONObject

/** Observes the results of VerifyHandler's requests. */
abstract class VerifyObserver : HandlerObserver(VerifyHandler.EVENT_SMS_LOGIN) {

    /**
     * BaseHandler sets success from errCode being 0, so results from there reach onSuccess with
     * errCode 0. The response data is not passed on to either method.
     */
    final override fun onResult(event: Int, success: Boolean, errCode: Int, attrs: MutableMap<String, String>, data: JSONObject?) =
        if (success) onSuccess(event, errCode, attrs) else onFail(event, errCode, attrs)

    abstract fun onSuccess(cmd: Int, errCode: Int, request: MutableMap<String, String>?)

    abstract fun onFail(cmd: Int, errCode: Int, request: MutableMap<String, String>?)
}
