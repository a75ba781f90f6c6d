/*
 * Static facade over ReporterCenter for reporting: it exposes the SLS tag and common parameter
 * maps, and it queues client log events on the short-task executor so the caller returns at once.
 */
package com.galnotra.sdk.report

import android.content.Context
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.report.ReporterCenter

object LLHReport {

    /**
     * Assigned by callers and empty by default; embeddedAdsSDK returns this same list.
     */
    var validAds: List<Int> = ArrayList()

    fun embeddedAdsSDK(): List<Int> {
        return validAds
    }

    fun getSLSTagParam(context: Context): MutableMap<String, String> {
        return ReporterCenter.getInstance().getSLSTagParam(context)
    }

    fun getSLSCommonParam(): MutableMap<String, String> {
        return ReporterCenter.getInstance().slsCommonParam
    }

    /**
     * 事件埋点，在后台线程交由ReporterCenter上报；type 为空或 content 为空时忽略
     */
    fun sendClientLog(type: String?, content: HashMap<String, String>?) {
        if (type.isNullOrBlank() || content.isNullOrEmpty()) return
        ThreadManager.getInstance().shortTaskExecutor.execute {
            ReporterCenter.getInstance().sendClientLog(type, content)
        }
    }
}
