/*
 * Runs every pending report function from ReportStrategy, logging any that throw and going on so
 * later ones still run.
 */
package com.galnotra.sdk.base.report

import com.galnotra.sdk.common.util.LLog
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.reportUnReportFuncs() {
  for (f in ReportStrategy.unReportFuncs) {
    try { f.invoke() } catch (e: Exception) { LLog.d("ReportStrategy", "reportUnReportFuncs: fail $e") }
  }
}
