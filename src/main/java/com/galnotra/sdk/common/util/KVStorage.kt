/*
 * Opens a private SharedPreferences file by name, failing with IllegalArgumentException when no
 * context is given.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.content.SharedPreferences

/**
 * A named key-value store.
 */
object KVStorage {
    fun getInstance(context: Context?, name: String): SharedPreferences =
        requireNotNull(context) { "no context for $name" }.getSharedPreferences(name, Context.MODE_PRIVATE)
}
