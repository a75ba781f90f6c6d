package com.galnotra.sdk.base.handler

import android.os.Handler
import android.os.Looper
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.observer.Observables
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

/**
 * A request to the SDK host. The common params and the request attrs are POSTed as JSON; the
 * server answers {"code": 0 on success, "msg", "data"}. The internal observers are then notified
 * on the main thread with (event, success, errCode, attrs, data).
 */
abstract class BaseHandler {

    protected fun request(event: Int, path: String, attrs: MutableMap<String, String>) {
        val body = JSONObject(HttpsEngine.getInstance().getRequestParamsWrapper().commonParams)
        attrs.forEach { (key, value) -> body.put(key, value) }
        try {
            HttpsEngine.getInstance().postJson(path, body, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    notifyResult(event, ERR_NETWORK, attrs, null)
                }

                override fun onResponse(call: Call, response: Response) {
                    val json = answerOf(response)
                    notifyResult(event, json.optInt("code", ERR_NETWORK), attrs, json.optJSONObject("data"))
                }
            })
        } catch (e: Exception) {
            notifyResult(event, ERR_NETWORK, attrs, null)
        }
    }

    private fun notifyResult(event: Int, errCode: Int, attrs: MutableMap<String, String>, data: JSONObject?) {
        Handler(Looper.getMainLooper()).post {
            Observables.getInternal().notifyObservers(event, errCode == 0, errCode, attrs, data)
        }
    }

    companion object {
        /** No answer from the SDK host, or an answer that is not JSON. */
        const val ERR_NETWORK = -1

        /** The SDK host's answer; one that is not JSON reads as {"code": ERR_NETWORK}. */
        fun answerOf(response: Response): JSONObject = try {
            JSONObject(response.body()!!.string())
        } catch (e: Exception) {
            JSONObject().put("code", ERR_NETWORK)
        }
    }
}
