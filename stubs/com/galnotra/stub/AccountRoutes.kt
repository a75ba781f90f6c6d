/*
 * STAND-IN account endpoints of the SDK host: sending a sign-in SMS code. The number
 * must be a mainland mobile number, and one number gets at most one code a minute.
 */
package com.galnotra.stub

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

fun SdkStubServer.installAccountRoutes() {
    val sentAt = ConcurrentHashMap<String, Long>()
    route("/api/park/sdk/verify/sms/login") { req ->
        val phone = req.body.optString("phone")
        if (!Regex("1[3-9]\\d{9}").matches(phone)) throw SdkStubServer.ApiError(11002, "bad phone number")
        val now = System.currentTimeMillis()
        if (now - (sentAt[phone] ?: 0L) < 60_000) throw SdkStubServer.ApiError(11013, "code already sent, retry later")
        sentAt[phone] = now
        JSONObject().put("phone", phone.replaceRange(3, 7, "****")).put("expires_in", 300)
    }
}
