package com.galnotra.sdk.logalihelper

import com.galnotra.sdk.logalihelper.contant.LogType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Per-LogType report switch; reports of a switched-off type wait in c.b(). */
class AliLogApplication private constructor() {
    private val off = HashSet<LogType>()

    /** Switching on runs the reports held meanwhile (those of types still off are held again). */
    fun enableLogReport(type: LogType, enable: Boolean) {
        synchronized(c) { if (enable) off.remove(type) else off.add(type) }
        if (enable) CoroutineScope(Dispatchers.IO).launch { runSlsReportLoop() }
    }

    /** Holds [report] while [type] is off; true if held. */
    fun hold(type: LogType, report: () -> Unit): Boolean = synchronized(c) {
        type in off && c.pending.add(report)
    }

    companion object {
        private val instance = AliLogApplication()

        @JvmStatic
        fun getInstance(): AliLogApplication = instance
    }
}
