/*
 * Sends the pay contract query, sign and unsign requests through the inherited request call. Each
 * goes to its own path under /api/park/sdk/pay/contract/ with its own event number, which
 * PayContractObserver uses to route the answers.
 */
package com.galnotra.sdk.payment.tpp.internal.handler

import com.galnotra.sdk.base.handler.BaseHandler
import com.galnotra.sdk.common.constant.PayType

/** The user's pay contract on the server. The attrs come back with "pay_type" added. */
class PayContractHandler : BaseHandler() {
    fun queryContractStatus(payType: PayType, attrs: MutableMap<String, String>) = send(EVENT_QUERY, "query", payType, attrs)
    fun signContract(payType: PayType, attrs: MutableMap<String, String>) = send(EVENT_SIGN, "sign", payType, attrs)
    fun unSignContract(payType: PayType, attrs: MutableMap<String, String>) = send(EVENT_UNSIGN, "unsign", payType, attrs)

    private fun send(event: Int, action: String, payType: PayType, attrs: MutableMap<String, String>) {
        // Writes into the caller's own map, so a reused map carries the latest pay type.
        attrs["pay_type"] = payType.value.toString()
        request(event, "/api/park/sdk/pay/contract/$action", attrs)
    }
}

const val EVENT_QUERY = 8001
const val EVENT_SIGN = 8002
const val EVENT_UNSIGN = 8003
