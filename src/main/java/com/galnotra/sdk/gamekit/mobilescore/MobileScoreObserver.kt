package com.galnotra.sdk.gamekit.mobilescore

import com.galnotra.sdk.base.handler.HandlerObserver
import org.json.JSONObject

/** Takes MobileScoreHandler's results: the answer's data on success, else the attrs and error code. */
abstract class MobileScoreObserver : HandlerObserver(MobileScoreHandler.EVENT) {

    final override fun onResult(
        event: Int, success: Boolean, errCode: Int, attrs: MutableMap<String, String>, data: JSONObject?
    ) = if (success) onSuccess(data) else onFailed(attrs, errCode)

    protected abstract fun onSuccess(jsonObject: JSONObject?)

    protected abstract fun onFailed(requestAttrs: Map<String, String>, errCode: Int)
}
