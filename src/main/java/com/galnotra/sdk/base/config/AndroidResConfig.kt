package com.galnotra.sdk.base.config

import android.content.Context

/**
 * Reads a configuration value from the app's resources by name.
 */
object AndroidResConfig {
    fun <T> getConfigValue(context: Context?, name: String, clazz: Class<T>, default: T?): T? {
        val resources = context?.resources ?: return default
        val id = resources.getIdentifier(name, "string", context.packageName)
        if (id == 0 || clazz != String::class.java) return default
        return clazz.cast(resources.getString(id))
    }
}
