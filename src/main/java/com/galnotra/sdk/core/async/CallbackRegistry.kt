/*
 * Gives each pending callback a fresh numeric id that travels with a request, and finds the
 * callback by that id when the result returns.
 */
package com.galnotra.sdk.core.async

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Pending callbacks by call id. Each call is completed once: the first result removes it.
 */
class CallbackRegistry<T, E> {
    private val nextId = AtomicLong()
    private val calls = ConcurrentHashMap<Long, ResultCallback<T, E>>()

    class Call(val callId: Long)

    fun newCall(callback: ResultCallback<T, E>): Call {
        // Ids start at 1 and only grow.
        val id = nextId.incrementAndGet()
        calls[id] = callback
        return Call(id)
    }

    fun callSuccess(callId: Long?, value: T) {
        // A null, unknown or already completed id finds nothing and the result is dropped; remove
        // makes a second result a no-op.
        callId?.let { calls.remove(it) }?.onComplete(CallResult.Success(value))
    }

    fun callError(callId: Long?, errCode: Int, msg: String, data: E) {
        callId?.let { calls.remove(it) }?.onComplete(CallResult.Error(errCode, msg, data))
    }
}
