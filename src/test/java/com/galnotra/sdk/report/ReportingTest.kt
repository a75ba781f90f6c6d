/*
 * Tests trace metrics, held report functions and client logs by checking what the test server
 * received in server.logs. Before each test, the center is marked not ready by reflection, the
 * list of held functions is emptied and every log type is switched on. All three live in
 * singletons that outlive a test. awaitLog waits for the first log with the given event name.
 */
package com.galnotra.sdk.report

import com.galnotra.sdk.base.report.MetricsReporter
import com.galnotra.sdk.base.report.ReportStrategy
import com.galnotra.sdk.base.report.ReporterCenter
import com.galnotra.sdk.base.report.reportUnReportFuncs
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.logalihelper.AliLogApplication
import com.galnotra.sdk.logalihelper.contant.LogType
import com.galnotra.sdk.testing.SdkTestBase
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class ReportingTest : SdkTestBase() {
    private val center = ReporterCenter.getInstance()

    @Before
    fun reset() {
        // Marking the center not ready makes client logs wait in unReportFuncs until init runs, as
        // the held-log test shows.
        ReporterCenter::class.java.getDeclaredField("ready").apply { isAccessible = true }.set(center, false)
        ReportStrategy.unReportFuncs.clear()
        LogType.values().forEach { AliLogApplication.getInstance().enableLogReport(it, true) }
    }

    private fun log(event: String) = server.logs.firstOrNull { it.optString("event") == event }
    private fun awaitLog(event: String): JSONObject { await { log(event) != null }; return log(event)!! }

    @Test
    fun traceUploadsPropsAndErrorStoreFlag() {
        // Attribute e has an empty value and is left out of custom_content; the metric arrives as
        // a number.
        MetricsReporter.newTrace("t1").putAttribute("a", "x").putAttribute("e", "").putMetric("m", 5).report()
        MetricsReporter.newTrace("t2").toErrorLogStore(false).report()
        val t1 = awaitLog("t1")
        val props = JSONObject(t1.getString("custom_content"))
        assertEquals("x", props.getString("a"))
        assertEquals(5, props.getLong("m"))
        assertFalse(props.has("e"))
        // A trace goes to the error log store unless toErrorLogStore(false) is called.
        assertTrue(t1.getBoolean("to_error_log_store"))
        assertFalse(awaitLog("t2").getBoolean("to_error_log_store"))
    }

    @Test
    fun heldReportsRunInOrderFailingOneSkipped() {
        val ran = mutableListOf<Int>()
        // The throwing function is skipped, and the one after it still runs.
        ReportStrategy.unReportFuncs += listOf({ ran += 1 }, { throw IllegalStateException() }, { ran += 3 })
        runBlocking { reportUnReportFuncs() }
        assertEquals(listOf(1, 3), ran)
    }

    @Test
    fun clientLogHeldUntilInitThenUploadedWithParams() {
        center.slsCommonParam["ext"] = "e1"
        LLHReport.sendClientLog("101", hashMapOf("k" to "v"))
        // Before init, the log is held as one pending function; init runs it and empties the list.
        await { ReportStrategy.unReportFuncs.size == 1 }
        center.init(activity)
        val up = awaitLog("101")
        // Common parameters set on the center appear at the top level of the log, while
        // custom_content holds the map plus the package name.
        assertEquals("e1", up.getString("ext"))
        val content = JSONObject(up.getString("custom_content"))
        assertEquals("v", content.getString("k"))
        assertEquals(activity.packageName, content.getString("package_name"))
        await { ReportStrategy.unReportFuncs.isEmpty() }
    }

    @Test
    fun blankTypeOrEmptyContentDropped() {
        center.init(activity)
        // A blank type, a null type and an empty map are dropped. 103 is sent last and waited for,
        // then a short sleep gives any stray upload time to arrive before only 103 is expected.
        LLHReport.sendClientLog(" ", hashMapOf("k" to "v"))
        LLHReport.sendClientLog("102", hashMapOf())
        LLHReport.sendClientLog(null, hashMapOf("k" to "v"))
        LLHReport.sendClientLog("103", hashMapOf("k" to "v"))
        awaitLog("103")
        Thread.sleep(200)
        assertEquals(listOf("103"), server.logs.map { it.getString("event") })
    }

    @Test
    fun switchedOffTypeHeldThenRun() {
        // While the debug type is off its log is held, not dropped, and switching the type back on
        // sends it.
        AliLogApplication.getInstance().enableLogReport(LogType.LOGGER_SDK_DEBUG, false)
        LLog.reportTraceDebugLog("sdkDebug", "held")
        LLog.re("sdkErr", "sent")
        awaitLog("sdkErr")
        assertEquals(null, log("sdkDebug"))
        AliLogApplication.getInstance().enableLogReport(LogType.LOGGER_SDK_DEBUG, true)
        assertEquals("held", awaitLog("sdkDebug").getString("msg"))
    }
}
