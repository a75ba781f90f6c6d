/*
 * Saves, loads and clears one per-user record on the first SDK host's custom key-value endpoint
 * under a fixed key, and reports outcomes as broadcasts. Save and delete POST the common request
 * params plus key and value. Load sends a GET that carries the user's uid, token and ids as query
 * parameters. Every action first needs a current user. Failures found before the request are
 * broadcast here, and network results go to a per-action callback. Action types 52, 53 and 54 tag
 * save, load and delete.
 */
package com.galnotra.sdk.gamekit.gamedata

import android.content.Intent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.handler.BaseHandler
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.util.LLog
import java.io.IOException
import java.io.Serializable
import java.net.URLDecoder
import java.net.URLEncoder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

internal object GameUserInfoManager {
    private const val TAG = "GameUserInfoManager"
    private const val GAME_USER_URL = "/api/park/sdk/kvserver/user/customkv"
    /**
     * Sent as the data map when load fails because no user is signed in.
     */
    private val resultMap = HashMap<String, String>()

    private val client by lazy { HttpsEngine.getInstance().client }

    fun saveRecord(map: Map<String, String>?) {
        // Null or empty input is rejected with 10990201 before the user check and before any
        // network work.
        if (map == null || map.isEmpty()) {
            sendCustomDataResult(false, 10990201, 52,null)
            return
        }

        val currentUser = UserManager.getInstance().currentUser
        if (currentUser == null) {
            sendCustomDataResult(
                false,
                10990200,
                52,
                null
            )
            return
        }

        // Only the first configured host is used. The absolute endpoint path replaces any path the
        // host carries.
        val url: String = HttpUrl.get(SDKConfig.getConfigParams().sdkHostList[0])
            .resolve(GAME_USER_URL)
            .toString()

        val params: Map<String, Any> =
            HttpsEngine.getInstance().getRequestParamsWrapper().commonParams

        try {
            // The common params form the body base. key and value are put on top, so they
            // overwrite params with the same names.
            val json = JSONObject(params)
            json.put("key", "game_user_info_key")
            // The map is turned into JSON and then URL-encoded, e.g. {"a":"b"} becomes
            // %7B%22a%22%3A%22b%22%7D.
            json.put("value", encode(Gson().toJson(map)))
            val body = RequestBody.create(
                MediaType.parse("application/json"), json.toString()
            )
            val request: Request = Request.Builder()
                .url(url)
                .post(body)
                .build()

            // Returns at once, and the outcome is left to SaveRecordCallback.
            client.newCall(request).enqueue(SaveRecordCallback())
        } catch (e: Exception) {
            // Any failure while building the body or request is broadcast as 10990202 instead of
            // being thrown.
            LLog.re(TAG, "save custom data exception : $e")
            sendCustomDataResult(
                false,
                10990202,
                52,
                null
            )
        }
    }

    fun loadRecord() {
        val currentUser = UserManager.getInstance().currentUser
        if (currentUser == null) {
            sendCustomDataResult(
                false,
                10990200,
                53,
                resultMap
            )
            return
        }

        val url = HttpUrl.get(SDKConfig.getConfigParams().sdkHostList[0])
        // This is a GET, so identity and ids travel as query parameters rather than in a body.
        val builder = url?.resolve(GAME_USER_URL)?.newBuilder()
            ?.addQueryParameter("app_uid", currentUser.appUid.toString())
            ?.addQueryParameter("app_token", currentUser.appToken)
            ?.addQueryParameter("app_id", SDKConfig.getConfigParams().appId)
            ?.addQueryParameter("game_id", SDKConfig.getConfigParams().gameId)
            ?.addQueryParameter("env_id", SDKConfig.getEnvId())
            ?.addQueryParameter("key", "game_user_info_key")

        val request = Request.Builder().url(builder.toString()).build()

        client.newCall(request).enqueue(LoadRecordCallback())
    }

    fun deleteRecord() {
        if (UserManager.getInstance().currentUser == null) {
            sendCustomDataResult(
                false,
                10990200,
                54,
                null
            )
            return
        }

        val url: String = HttpUrl.get(SDKConfig.getConfigParams().sdkHostList[0])
            .resolve(GAME_USER_URL)
            .toString()

        val params: Map<String, Any> =
            HttpsEngine.getInstance().getRequestParamsWrapper().commonParams

        try {
            val json = JSONObject(params)
            json.put("key", "game_user_info_key")
            // Deletion posts the same key with an empty value. A build failure is reported as
            // 10990204.
            json.put("value", "")
            val body = RequestBody.create(
                MediaType.parse("application/json"), json.toString()
            )
            val request: Request = Request.Builder()
                .url(url)
                .post(body)
                .build()

            client.newCall(request).enqueue(DeleteRecordCallback())
        } catch (e: Exception) {
            sendCustomDataResult(
                false,
                10990204,
                54,
                null
            )
        }
    }

    /**
     * Returns an empty string if encoding throws, so save then sends the same empty value that
     * delete sends.
     */
    private fun encode(s: String): String {
        return try {
            URLEncoder.encode(s, "UTF-8")
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    // actionType: 52 保存, 53 读取, 54 删除
    private fun sendCustomDataResult(result: Boolean, errorCode: Int, actionType: Int, map: MutableMap<String, String>?) {
        try {
            // The action comes from Constants for the application. setPackage limits delivery to
            // this app's package.
            val intent = Intent(Constants.BroadcastConstants.getRequiredAction(SDKConfig.getApplication()))
            intent.setPackage(SDKConfig.getContext()?.getPackageName())
            intent.putExtra("type", actionType)
            intent.putExtra("success", result)
            intent.putExtra("err_code", errorCode)
            // Only load results attach the map. Save and delete pass null, and their broadcasts
            // carry no map.
            if (actionType == 53) {
                intent.putExtra("custom_data_map", map as Serializable?)
            }
            SDKConfig.getApplication()?.sendBroadcast(intent)
        } catch (e: Exception) {
            // Failures to broadcast are only printed, so callers never see an error.
            e.printStackTrace()
        }
    }

    /** Broadcasts the answer as [type]: code 0 is success, no readable answer ERR_NETWORK; failures carry no data. */
    private open class RecordCallback(private val type: Int) : Callback {
        override fun onFailure(call: Call, e: IOException) =
            sendCustomDataResult(false, BaseHandler.ERR_NETWORK, type, HashMap())

        override fun onResponse(call: Call, response: Response) {
            val json = BaseHandler.answerOf(response)
            var code = json.optInt("code", BaseHandler.ERR_NETWORK)
            val map = if (code != 0) HashMap() else try {
                read(json.optJSONObject("data"))
            } catch (e: Exception) {
                code = BaseHandler.ERR_NETWORK
                HashMap()
            }
            sendCustomDataResult(code == 0, code, type, map)
        }

        open fun read(data: JSONObject?) = HashMap<String, String>()
    }

    private class SaveRecordCallback : RecordCallback(52)

    private class DeleteRecordCallback : RecordCallback(54)

    /** The stored value is the URL-encoded JSON of the map; none gives an empty map. */
    private class LoadRecordCallback : RecordCallback(53) {
        override fun read(data: JSONObject?): HashMap<String, String> {
            val value = data?.optString("value").orEmpty()
            return if (value.isEmpty()) HashMap()
            else Gson().fromJson(URLDecoder.decode(value, "UTF-8"), object : TypeToken<HashMap<String, String>>() {}.type)
        }
    }
}
