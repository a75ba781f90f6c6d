package com.galnotra.sdk.base.observer

/**
 * An observer list. Higher priorities are notified first. Notification runs over a copy, so
 * observers may remove themselves while notified.
 */
class Observables private constructor() {
    private val observers = mutableListOf<Pair<BaseObserver, Int>>()

    @Synchronized
    fun addObserver(observer: BaseObserver, priority: Int = 0) {
        if (observers.any { it.first === observer }) return
        observers.add(observer to priority)
        observers.sortByDescending { it.second }
    }

    @Synchronized
    fun deleteObserver(observer: BaseObserver) {
        observers.removeAll { it.first === observer }
    }

    fun notifyObservers(event: Int, vararg args: Any?) {
        val copy = synchronized(this) { observers.map { it.first } }
        copy.forEach { it.update(event, args) }
    }

    companion object {
        private val internalObservables = Observables()
        private val publicObservables = Observables()

        /** SDK-internal events, such as server results. */
        @JvmStatic
        fun getInternal(): Observables = internalObservables

        /** Events for the game. */
        @JvmStatic
        fun getPublic(): Observables = publicObservables
    }
}
