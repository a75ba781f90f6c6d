package com.galnotra.sdk.gamekit.mobilescore

import com.galnotra.sdk.base.handler.BaseHandler
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.util.runOnUiThread
import org.json.JSONObject

/** Asks the SDK host to score the device from its SoC and GPU models. */
class MobileScoreHandler : BaseHandler() {

    /** Requests when [isNeedRequest] or nothing is cached, else replays [cached] as a success. [extraAttrs] join the attrs. */
    fun sendMobileScoreRequest(
        attrs: MutableMap<String, String>, extraAttrs: Map<String, String>?, isNeedRequest: Boolean, cached: JSONObject?
    ) {
        extraAttrs?.let { attrs.putAll(it) }
        if (isNeedRequest || cached == null) request(EVENT, "/api/park/sdk/device/mobile_score", attrs)
        else runOnUiThread { Observables.getInternal().notifyObservers(EVENT, true, 0, attrs, cached) }
    }

    companion object {
        const val EVENT = 47
    }
}
