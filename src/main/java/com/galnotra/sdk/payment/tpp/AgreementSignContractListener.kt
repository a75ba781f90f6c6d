package com.galnotra.sdk.payment.tpp

import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.payment.dependency.BasePayStrategy

/** Completes the sign call of the call_id in requestAttrs with the sign outcome. */
class AgreementSignContractListener(private val requestAttrs: Map<String, String>?) : BasePayStrategy.PayListener {
    override fun onPayFinish(payType: PayType, success: Boolean, errCode: Int) {
        val registry = TppServiceFactory.agreementPayImpl.payContractSignCallbackRegistry
        val callId = requestAttrs?.get("call_id")?.toLongOrNull()
        if (success) registry.callSuccess(callId, Unit) else registry.callError(callId, errCode, "", Unit)
    }
}
