package com.galnotra.sdk.base.report

import java.util.concurrent.CopyOnWriteArrayList

object ReportStrategy {
  /** Reports made before ReporterCenter.init, run by reportUnReportFuncs once it is called. */
  val unReportFuncs = CopyOnWriteArrayList<() -> Unit>()
}
