/*
 * Posts one log event as JSON to the log upload path. The body is built from the log common
 * params, the request common params and the event's own fields. When a type applies, hold is first
 * given a closure that repeats this call with the same arguments, and nothing is sent now if hold
 * returns true.
 */
package com.galnotra.sdk.base.log

import android.util.Log
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.report.ReporterCenter
import com.galnotra.sdk.logalihelper.AliLogApplication
import com.galnotra.sdk.logalihelper.contant.LogType
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

/**
 * Uploads log lines to the log endpoint of the SDK host. Failures are only logged locally, never
 * through LLog.re, which would upload again. Held while [type] is off.
 */
class LogReporterFactory private constructor() {

    /**
     * type defaults to LOGGER_SDK_DEBUG for DEBUG lines and to null otherwise, so other levels
     * skip hold unless a type is passed.
     */
    fun uploadLogWithCustomContent(
        event: String, msg: String, customContent: String, level: Int, toErrorLogStore: Boolean,
        type: LogType? = if (level == Log.DEBUG) LogType.LOGGER_SDK_DEBUG else null
    ) {
        val again = { uploadLogWithCustomContent(event, msg, customContent, level, toErrorLogStore, type) }
        // A true from hold means the closure takes over the upload. A null type skips the check,
        // and the line is sent straight away.
        if (type != null && AliLogApplication.getInstance().hold(type, again)) return
        // The event fields are put after the common params, so they replace any common param with
        // the same name.
        val body = JSONObject(ReporterCenter.getInstance().slsCommonParam + HttpsEngine.getInstance().getRequestParamsWrapper().commonParams)
            .put("event", event)
            .put("msg", msg)
            .put("custom_content", customContent)
            .put("level", level)
            .put("to_error_log_store", toErrorLogStore)
        try {
            HttpsEngine.getInstance().postJson(LOG_PATH, body, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.w(TAG, "upload $event failed: $e")
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is never read; closing the response releases its connection.
                    response.close()
                }
            })
        } catch (e: Exception) {
            // postJson can throw before any callback runs. That is caught here and only logged,
            // the same as a network failure.
            Log.w(TAG, "upload $event failed: $e")
        }
    }

    companion object {
        private const val TAG = "LogReporterFactory"
        const val LOG_PATH = "/api/park/sdk/log/upload"
        private val instance = LogReporterFactory()

        @JvmStatic
        fun getInstance(): LogReporterFactory = instance
    }
}
