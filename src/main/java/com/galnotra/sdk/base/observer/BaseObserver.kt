package com.galnotra.sdk.base.observer

/**
 * An observer of SDK events. Typed observers override update and pick their own events.
 */
abstract class BaseObserver {
    abstract fun update(event: Int, args: Array<out Any?>)
}
