package com.galnotra.sdk.base.js

import com.galnotra.sdk.base.js.media.MediaType
import com.galnotra.sdk.common.util.runOnUiThread
import org.json.JSONObject

/** Answers the SDK web view's JS: evaluates `func({"code":..,"msg":..,"data":..})` there. */
object JSMessenger {

    /** data: the info plus "type", the media type. */
    fun sendMediaInfo(func: String, type: MediaType, info: JSONObject) = send(func, 0, info.put("type", type.type))

    fun sendFailMsgToJS(func: String) = send(func, -1, null)

    fun sendSuccessSimpleMsgToJS(func: String) = send(func, 0, null)

    private fun send(func: String, code: Int, data: JSONObject?) {
        val json = JSONObject().put("code", code).put("msg", if (code == 0) "success" else "fail").put("data", data)
        runOnUiThread { SDKWebView.webView?.evaluateJavascript("$func($json)", null) }
    }
}
