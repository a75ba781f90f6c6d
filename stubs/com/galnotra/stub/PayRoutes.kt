/*
 * The stand-in server's pay contract endpoints. Contracts are signed on the billing side (here:
 * only by tests); the server holds, answers and cancels each user's status.
 */
package com.galnotra.stub

import com.galnotra.stub.SdkStubServer.ApiError
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

private val contracts = WeakHashMap<SdkStubServer, MutableMap<String, Int>>()

/** Contract status by app_uid: 1 signed, 2 cancelled; none is 0, unsigned. */
val SdkStubServer.payContracts: MutableMap<String, Int>
    get() = synchronized(contracts) { contracts.getOrPut(this) { ConcurrentHashMap() } }

fun SdkStubServer.installPayRoutes() {
    fun uid(req: SdkStubServer.Req) = req.body.optString("app_uid").ifEmpty { throw ApiError(80101, "not signed in") }
    val path = "/api/park/sdk/pay/contract/"
    route(path + "query") { JSONObject().put("status", payContracts[uid(it)] ?: 0) }
    route(path + "sign") { JSONObject().put("order", "ctr-${uid(it)}-${it.body.optString("call_id")}") }
    route(path + "unsign") {
        val uid = uid(it)
        if (payContracts[uid] != 1) throw ApiError(80102, "no signed contract")
        payContracts[uid] = 2
        JSONObject().put("status", 2)
    }
}
