package com.galnotra.sdk.account.base.handler

import com.galnotra.sdk.base.handler.BaseHandler

/** Verification-code requests to the SDK host. */
class VerifyHandler : BaseHandler() {

    /** Asks the SDK host to send a sign-in SMS code to the phone. */
    fun sendSmsLoginRequest(phone: String) = request(EVENT_SMS_LOGIN, "/api/park/sdk/verify/sms/login", mutableMapOf("phone" to phone))

    companion object {
        const val EVENT_SMS_LOGIN = 3001
    }
}
