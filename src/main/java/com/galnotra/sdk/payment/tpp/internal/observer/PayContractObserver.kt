/*
 * Turns the single onResult callback for PayContractHandler's three events into six callbacks, one
 * per request and outcome. Successes get the server's data, failures get the error code, and both
 * get the request's attrs. onResult is final, so subclasses only implement the six methods.
 */
package com.galnotra.sdk.payment.tpp.internal.observer

import com.galnotra.sdk.base.handler.HandlerObserver
import com.galnotra.sdk.payment.tpp.internal.handler.*
import org.json.JSONObject

/** PayContractHandler's results, by call and outcome. */
abstract class PayContractObserver : HandlerObserver(EVENT_QUERY, EVENT_SIGN, EVENT_UNSIGN) {
    final override fun onResult(event: Int, success: Boolean, errCode: Int, attrs: MutableMap<String, String>, data: JSONObject?) {
        when (event) {
            EVENT_QUERY -> if (success) onQuerySuccess(attrs, data) else onQueryFail(attrs, errCode)
            EVENT_SIGN -> if (success) onSignSuccess(attrs, data) else onSignFail(attrs, errCode)
            else -> if (success) onUnSignSuccess(attrs, data) else onUnSignFail(attrs, errCode)
        }
    }

    abstract fun onQuerySuccess(requestAttrs: MutableMap<String, String>?, data: JSONObject?)
    abstract fun onQueryFail(requestAttrs: MutableMap<String, String>?, errCode: Int)
    abstract fun onSignSuccess(requestAttrs: MutableMap<String, String>?, data: JSONObject?)
    abstract fun onSignFail(requestAttrs: MutableMap<String, String>?, errCode: Int)
    abstract fun onUnSignSuccess(requestAttrs: MutableMap<String, String>?, data: JSONObject?)
    abstract fun onUnSignFail(requestAttrs: MutableMap<String, String>?, errCode: Int)
}
