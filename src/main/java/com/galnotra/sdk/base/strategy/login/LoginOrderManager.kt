package com.galnotra.sdk.base.strategy.login

import com.galnotra.sdk.base.config.SDKConfig

object LoginOrderManager {
    /** The login type codes of the meta-data "lilith_sdk_login_order" ("1,8,5"), or null when it is absent. */
    @JvmStatic
    fun getLoginOrderListOrNull(): List<Int>? =
        SDKConfig.meta("lilith_sdk_login_order").takeIf { it.isNotBlank() }?.split(',')?.mapNotNull { it.trim().toIntOrNull() }
}
