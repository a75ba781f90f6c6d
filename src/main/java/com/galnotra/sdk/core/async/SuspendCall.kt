package com.galnotra.sdk.core.async

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/** The error of a call made with suspendCall. */
class CallException(val errCode: Int, msg: String) : Exception("$errCode: $msg")

/** Resumes its continuation at most once; later results are dropped. */
class ContinuationOnce<T>(private val continuation: Continuation<T>) {
    private val done = AtomicBoolean(false)

    fun resume(value: T) {
        if (done.compareAndSet(false, true)) continuation.resume(value)
    }

    fun resumeWithException(e: Throwable) {
        if (done.compareAndSet(false, true)) continuation.resumeWithException(e)
    }
}

/**
 * Runs block with a callback as its receiver and waits for its result: returns the value of a
 * Success and throws CallException for an Error.
 */
suspend fun <T> suspendCall(block: ResultCallback<T, Any?>.() -> Unit): T = suspendCoroutine { continuation ->
    val once = ContinuationOnce(continuation)
    ResultCallback<T, Any?> { result ->
        when (result) {
            is CallResult.Success -> once.resume(result.value)
            is CallResult.Error -> once.resumeWithException(CallException(result.errCode, result.msg))
        }
    }.block()
}
