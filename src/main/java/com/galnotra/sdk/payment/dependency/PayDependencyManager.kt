package com.galnotra.sdk.payment.dependency

import android.app.Activity
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog

/**
 * PayType to strategy class, like LoginDependencyManager. A type is valid when its module is
 * present and the meta-data lilith_sdk_switcher_pay_<type> is true.
 */
class PayDependencyManager private constructor() {
    // The Alipay module (pays, signs contracts), by name: it may be absent.
    private val ali = runCatching { Class.forName("com.galnotra.sdk.payment.ali.AliPayStrategy") }.getOrNull()
    private val payMap = mapOf(PayType.TYPE_ALI to ali, PayType.TYPE_ALI_SIGN_CONTRACT to ali)

    /** Null for a null activity or type, an invalid type, or a strategy that can't be built. */
    fun getPayStrategy(activity: Activity?, payType: PayType?, listener: BasePayStrategy.PayListener?): BasePayStrategy? {
        if (activity == null || payType == null || !isPayValid(payType)) return null
        return runCatching {
            payMap[payType]!!.getConstructor(Activity::class.java, PayType::class.java, BasePayStrategy.PayListener::class.java)
                .newInstance(activity, payType, listener) as BasePayStrategy
        }.onFailure { LLog.w("PayDependencyManager", "$payType: $it") }.getOrNull()
    }

    fun isPayValid(payType: PayType): Boolean {
        val key = "lilith_sdk_switcher_pay_" + payType.name.substring(5).lowercase()
        return BasePayStrategy::class.java.isAssignableFrom(payMap[payType] ?: return false) &&
            SDKConfig.getReadOnlyConfigBundle().getBoolean(key, false)
    }

    companion object {
        private val instance = PayDependencyManager()

        @JvmStatic
        fun getInstance(): PayDependencyManager = instance
    }
}
