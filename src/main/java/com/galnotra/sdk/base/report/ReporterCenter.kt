package com.galnotra.sdk.base.report

import android.content.Context
import android.os.Build
import android.util.Log
import com.galnotra.sdk.R
import com.galnotra.sdk.base.log.LogReporterFactory
import com.galnotra.sdk.logalihelper.contant.LogType
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Gate and params of the SDK's reports. Until init, reports are held in ReportStrategy.unReportFuncs. */
class ReporterCenter private constructor() {
  /** Carried by every report (Platform.addExt puts "ext" here). */
  val slsCommonParam: MutableMap<String, String> = ConcurrentHashMap()
  private var ready = false
  private var tags: Map<String, String> = emptyMap()

  /** The one start: from now on reports run; the held ones run in order. */
  fun init(context: Context) {
    tags = getSLSTagParam(context)
    synchronized(this) { if (ready) return; ready = true }
    CoroutineScope(Dispatchers.IO).launch {
      reportUnReportFuncs()
      ReportStrategy.unReportFuncs.clear()
    }
  }

  /** Holds [report] until init; true if held. */
  private fun hold(report: () -> Unit): Boolean = synchronized(this) {
    !ready && ReportStrategy.unReportFuncs.add(report)
  }

  fun getSLSTagParam(context: Context): MutableMap<String, String> = mutableMapOf(
    "package_name" to context.packageName,
    "sdk_version" to context.getString(R.string.lilith_sdk_version_name),
    "model" to Build.MODEL,
    "os_version" to Build.VERSION.RELEASE
  )

  /** Uploads the game's log [type] with the tags and [content] as its custom content. */
  fun sendClientLog(type: String, content: Map<String, String>) {
    if (hold { sendClientLog(type, content) }) return
    LogReporterFactory.getInstance().uploadLogWithCustomContent(
      type, "", JSONObject(tags + content).toString(), Log.INFO, false, LogType.LOGGER_GAME_DEBUG)
  }

  companion object {
    private val instance = ReporterCenter()

    @JvmStatic
    fun getInstance(): ReporterCenter = instance
  }
}
