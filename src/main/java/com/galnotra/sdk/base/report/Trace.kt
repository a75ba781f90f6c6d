package com.galnotra.sdk.base.report

/** A metrics event built up with attributes and metrics, then reported once. */
interface Trace {
  fun putAttribute(key: String, value: String): Trace
  fun putMetric(key: String, value: Long): Trace
  fun toErrorLogStore(toErrorLogStore: Boolean): Trace
  fun report()
}
