/*
 * Keeps one process-wide cached thread pool, reached through getInstance; the single instance is
 * built when the companion is first loaded.
 */
package com.galnotra.sdk.base.manager

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class ThreadManager private constructor() {
    /** For short background work such as reports. */
    val shortTaskExecutor: Executor = Executors.newCachedThreadPool()

    companion object {
        private val instance = ThreadManager()

        @JvmStatic
        fun getInstance(): ThreadManager = instance
    }
}
