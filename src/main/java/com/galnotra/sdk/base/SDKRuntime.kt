/*
 * A singleton view onto SDKConfig. readableConfigInfo returns the meta-data bundle that
 * SDKConfig.init read. getSharedPreferences opens preferences through SDKConfig's context and
 * returns null while that context is unset.
 */
package com.galnotra.sdk.base

import android.content.SharedPreferences
import android.os.Bundle
import com.galnotra.sdk.base.config.SDKConfig

class SDKRuntime private constructor() {

    val readableConfigInfo: Bundle
        get() = SDKConfig.getReadOnlyConfigBundle()

    fun getSharedPreferences(name: String, mode: Int): SharedPreferences? =
        SDKConfig.context?.getSharedPreferences(name, mode)

    companion object {
        private val instance = SDKRuntime()

        @JvmStatic
        fun getInstance(): SDKRuntime = instance
    }
}
