/*
 * Holds reports queued while their log type is off; b drains them atomically.
 */
package com.galnotra.sdk.logalihelper

object c {
    internal val pending = ArrayList<() -> Unit>()

    /** Takes the pending reports. */
    fun b(): List<() -> Unit> = synchronized(this) { ArrayList(pending).also { pending.clear() } }
}
