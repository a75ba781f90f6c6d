/*
 * STAND-IN for the SDK host's game-kit endpoints: the custom key-value store (one value per
 * app_uid and key; an empty value deletes) and the device score lookup in a small table.
 */
package com.galnotra.stub

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

private val scores = listOf(
    mapOf("soc_model" to "SM8550", "soc_series" to "Snapdragon 8 Gen 2", "gpu_model" to "Adreno (TM) 740",
        "cpu_core" to 8, "gpu_gflops" to 2662.4),
    mapOf("soc_model" to "MT6983", "soc_series" to "Dimensity 9000", "gpu_model" to "Mali-G710 MC10",
        "cpu_core" to 8, "gpu_gflops" to 1363.2)
)

fun SdkStubServer.installGameKitRoutes() {
    val kv = ConcurrentHashMap<String, String>()
    route("/api/park/sdk/kvserver/user/customkv") { req ->
        val b = req.body
        if (b.optString("app_uid").isEmpty() || b.optString("app_token").isEmpty()) throw SdkStubServer.ApiError(1002, "not signed in")
        val id = b.optString("app_uid") + "/" + b.optString("key")
        val value = b.optString("value")
        when {
            req.method == "GET" -> return@route JSONObject().put("value", kv[id] ?: "")
            value.isEmpty() -> kv.remove(id)
            else -> kv[id] = value
        }
        JSONObject()
    }
    route("/api/park/sdk/device/mobile_score") { req ->
        val list = JSONArray()
        for (row in scores) {
            val match = listOf("soc", "gpu").firstOrNull { req.body.optString(it + "_model").let { m -> m.isNotEmpty() && row[it + "_model"] == m } }
            if (match != null) list.put(JSONObject(row).put("match_result", match))
        }
        JSONObject().put("list", list)
    }
}
