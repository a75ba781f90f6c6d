package com.galnotra.sdk.common.util

import android.content.Context
import android.content.SharedPreferences
import com.galnotra.sdk.base.config.SDKConfig

/**
 * The SDK's own preferences file in SDKConfig's context.
 */
object SPUtil {
    private const val SP_NAME = "lilith_sdk_sp"

    /**
     * Re-opened on every call; null while SDKConfig has no context, so reads then return the
     * default and writes are dropped.
     */
    private val sp: SharedPreferences?
        get() = SDKConfig.context?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun getString(key: String, default: String?): String? = sp?.getString(key, default) ?: default

    fun getBoolean(key: String, default: Boolean): Boolean = sp?.getBoolean(key, default) ?: default

    fun put(key: String, value: Any) {
        val editor = sp?.edit() ?: return
        // Booleans stay booleans; any other value is stored as its toString, so an Int put here
        // reads back through getString.
        if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value.toString())
        editor.apply()
    }
}
