package com.galnotra.sdk.base.handler

import com.galnotra.sdk.base.observer.BaseObserver
import org.json.JSONObject

/**
 * Observes the results of BaseHandler requests whose event is one of the given events.
 */
abstract class HandlerObserver(private vararg val events: Int) : BaseObserver() {

    @Suppress("UNCHECKED_CAST")
    final override fun update(event: Int, args: Array<out Any?>) {
        if (event !in events) return
        onResult(event, args[0] as Boolean, args[1] as Int, args[2] as MutableMap<String, String>, args[3] as JSONObject?)
    }

    protected abstract fun onResult(
        event: Int, success: Boolean, errCode: Int, attrs: MutableMap<String, String>, data: JSONObject?
    )
}
