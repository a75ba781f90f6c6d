/*
 * STAND-IN for the SDK's back-end (the SDK host that the manifest's lilith_sdk_host_list names).
 * The real server can't be had here. This one runs on this machine (JDK HttpServer on 127.0.0.1),
 * answers each endpoint from the request it gets and from the state earlier requests left, and
 * speaks the SDK's format: {"code": 0 or an error code, "msg": ..., "data": {...}}.
 * Every JSON request must carry the app id the server was started with (else code 1001).
 * Each feature's endpoints are in their own file as an install function called from start().
 */
package com.galnotra.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class SdkStubServer(port: Int, val appId: String) {

    /** A JSON request: the POSTed body, or for a GET its query parameters. */
    class Req(val method: String, val path: String, val body: JSONObject)

    /** An error answer with its code. */
    class ApiError(val code: Int, msg: String) : Exception(msg)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** What the log endpoint received, in order. */
    val logs = CopyOnWriteArrayList<JSONObject>()

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    /** A JSON endpoint: the handler returns the data object or throws ApiError. */
    fun route(path: String, handler: (Req) -> JSONObject) {
        server.createContext(path) { exchange ->
            val answer = try {
                val req = parse(exchange)
                if (req.body.optString("app_id") != appId) throw ApiError(1001, "bad app_id")
                JSONObject().put("code", 0).put("msg", "").put("data", handler(req))
            } catch (e: ApiError) {
                JSONObject().put("code", e.code).put("msg", e.message)
            }
            val bytes = answer.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    /** A raw endpoint, for files. */
    fun raw(path: String, handler: (HttpExchange) -> Unit) {
        server.createContext(path) { exchange -> exchange.use(handler) }
    }

    private fun parse(exchange: HttpExchange): Req {
        val body = JSONObject()
        if (exchange.requestMethod == "GET") {
            exchange.requestURI.rawQuery?.split('&')?.forEach {
                val pair = it.split('=', limit = 2)
                body.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair.getOrElse(1) { "" }, "UTF-8"))
            }
        } else {
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            if (text.isNotBlank()) {
                val posted = JSONObject(text)
                posted.keys().forEach { body.put(it, posted.get(it)) }
            }
        }
        return Req(exchange.requestMethod, exchange.requestURI.path, body)
    }

    fun start(): SdkStubServer {
        installPayRoutes()
        installGameKitRoutes()
        installAccountRoutes()
        installMediaRoutes()
        installAppRoutes()
        route("/api/park/sdk/log/upload") { logs.add(it.body); JSONObject() }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
    }
}
