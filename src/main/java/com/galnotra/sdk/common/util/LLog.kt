/*
 * Writes tagged lines to logcat at debug, warn or error level; the two uploading methods log
 * locally first, then upload the tag and message with empty custom content, re at ERROR and
 * reportTraceDebugLog at DEBUG.
 */
package com.galnotra.sdk.common.util

import android.util.Log
import com.galnotra.sdk.base.log.LogReporterFactory

/**
 * SDK log. re and reportTraceDebugLog also hand the line to the remote log store.
 */
object LLog {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun re(tag: String, msg: String) {
        Log.e(tag, msg)
        LogReporterFactory.getInstance().uploadLogWithCustomContent(tag, msg, "", Log.ERROR, true)
    }

    @JvmStatic
    fun reportTraceDebugLog(tag: String, msg: String) {
        Log.d(tag, msg)
        LogReporterFactory.getInstance().uploadLogWithCustomContent(tag, msg, "", Log.DEBUG, false)
    }
}
