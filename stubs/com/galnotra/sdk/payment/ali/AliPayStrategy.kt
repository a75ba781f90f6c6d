/*
 * STAND-IN for the Alipay pay module (our strategy over the Alipay app, which signs contracts).
 * Like every billing stand-in it never signs: 6001 (user left) for an order, 4000 (failed) without.
 */
package com.galnotra.sdk.payment.ali

import android.app.Activity
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.payment.dependency.BasePayStrategy

class AliPayStrategy(activity: Activity, payType: PayType, listener: PayListener?) :
    BasePayStrategy(activity, payType, listener) {

    override fun signContract(activity: Activity, order: String?, listener: PayListener) {
        listener.onPayFinish(payType, false, if (order.isNullOrEmpty()) 4000 else 6001)
    }
}
