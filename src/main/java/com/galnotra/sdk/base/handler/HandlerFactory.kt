/*
 * Keeps one handler per class. Each is made through its no-argument constructor on first request
 * and then shared by later callers, with the lock guarding the map.
 */
package com.galnotra.sdk.base.handler

/**
 * One cached handler per class.
 */
object HandlerFactory {
    private val handlers = HashMap<Class<*>, BaseHandler>()

    @JvmStatic
    @Synchronized
    fun <T : BaseHandler> get(clz: Class<T>): T =
        clz.cast(handlers.getOrPut(clz) { clz.getDeclaredConstructor().newInstance() })!!
}
