package com.galnotra.sdk.logalihelper

object c {
    internal val a = ArrayList<() -> Unit>()

    /** Takes the pending reports. */
    fun b(): List<() -> Unit> = synchronized(this) { ArrayList(a).also { a.clear() } }
}
