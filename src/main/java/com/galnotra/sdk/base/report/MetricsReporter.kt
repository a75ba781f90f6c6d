/*
 * Builds named traces that collect string attributes and long metrics, then serialise them as JSON
 * and upload them through the log reporter singleton. A trace sends nothing until report() is
 * called.
 */
package com.galnotra.sdk.base.report

import com.galnotra.sdk.base.log.LogReporterFactory
import com.galnotra.sdk.common.util.LLog
import org.json.JSONObject

object MetricsReporter {
  const val TAG = "MetricsReporter"

  private class TraceImpl(val name: String, private val reporter: MetricsReporter?) :
    Trace {
    private val props = mutableMapOf<String, Any>()
    /**
     * Defaults to true, so a trace goes to the error log store unless toErrorLogStore(false) is
     * called.
     */
    private var toErrorLogStore = true

    override fun putAttribute(key: String, value: String): Trace {
      // Empty strings are dropped, so setting an attribute to "" keeps any earlier value for that
      // key.
      if (value.isEmpty()) return this
      props[key] = value
      return this
    }

    override fun putMetric(key: String, value: Long): Trace {
      props[key] = value
      return this
    }

    override fun toErrorLogStore(toErrorLogStore: Boolean): Trace {
      this.toErrorLogStore = toErrorLogStore
      return this
    }

    override fun report() {
      this.reporter?.report(this.name, props, toErrorLogStore)
    }
  }

  fun newTrace(name: String): Trace {
    return TraceImpl(name, this)
  }

  fun report(event: String, props: Map<String, Any>, toErrorLogStore: Boolean) {
    LLog.d(TAG, "report event: $event, props: $props, toErrorLogStore: $toErrorLogStore")
    LogReporterFactory.getInstance()
      .uploadLogWithCustomContent(event, "", JSONObject(props).toString(), 0, toErrorLogStore)
  }
}
