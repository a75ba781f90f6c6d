package com.galnotra.sdk.core.async

sealed class CallResult<out T, out E> {
    data class Success<out T>(val value: T) : CallResult<T, Nothing>()

    data class Error<out E>(val errCode: Int, val msg: String, val data: E) : CallResult<Nothing, E>()
}

fun interface ResultCallback<in T, in E> {
    fun onComplete(result: CallResult<T, E>)
}

/** Something that answers one ResultCallback once it is enqueued. */
fun interface AsyncCall<out T, out E> {
    fun enqueue(callback: ResultCallback<T, E>)
}

/** Answers on the main thread. */
fun <T, E> onMainThread(callback: ResultCallback<T, E>): ResultCallback<T, E> = ResultCallback { result ->
    com.galnotra.sdk.common.util.runOnUiThread { callback.onComplete(result) }
}
