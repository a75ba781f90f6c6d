/*
 * Sends the SDK's asynchronous JSON POSTs through one shared OkHttp client and builds the common
 * parameter map of its requests. postJson resolves the path against the first configured SDK host
 * and hands the outcome to the caller's OkHttp callback. The parameter map is rebuilt from
 * SDKConfig and UserManager on every read, so it reflects whoever is signed in at that moment.
 */
package com.galnotra.sdk.base.network

import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import java.util.concurrent.TimeUnit
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * The SDK's HTTP client and the parameters every request to the SDK host carries.
 */
class HttpsEngine private constructor() {

    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    private val requestParamsWrapper = RequestParamsWrapper()

    fun getRequestParamsWrapper(): RequestParamsWrapper = requestParamsWrapper

    /** POSTs the JSON body to the path on the first SDK host. */
    fun postJson(path: String, body: JSONObject, callback: Callback) {
        // A malformed host makes HttpUrl.get throw, and a path that can't be resolved gives null,
        // which the !! turns into an exception thrown to the caller before any request is made.
        val url = HttpUrl.get(SDKConfig.configParams.sdkHostList[0]).resolve(path)!!
        val request = Request.Builder()
            .url(url)
            .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
            .build()
        // enqueue returns at once; the callback later runs on OkHttp's worker threads, not on the
        // caller's thread.
        client.newCall(request).enqueue(callback)
    }

    class RequestParamsWrapper {
        /** app_id, game_id and env_id, and the signed-in user's app_uid and app_token. */
        val commonParams: Map<String, Any>
            get() {
                // A linked map keeps insertion order, so the three app params always come before
                // the user ones.
                val params = linkedMapOf<String, Any>(
                    "app_id" to SDKConfig.configParams.appId,
                    "game_id" to SDKConfig.configParams.gameId,
                    "env_id" to SDKConfig.getEnvId()
                )
                // With no signed-in user the map holds only the three app params; the uid is sent
                // as a string, not a number.
                UserManager.getInstance().currentUser?.let {
                    params["app_uid"] = it.appUid.toString()
                    params["app_token"] = it.appToken
                }
                return params
            }
    }

    companion object {
        /**
         * by lazy uses synchronized initialization by default, so concurrent first calls still get
         * the same engine.
         */
        private val engine by lazy { HttpsEngine() }

        @JvmStatic
        fun getInstance(): HttpsEngine = engine
    }
}
