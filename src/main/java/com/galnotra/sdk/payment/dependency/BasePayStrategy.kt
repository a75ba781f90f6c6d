package com.galnotra.sdk.payment.dependency

import android.app.Activity
import com.galnotra.sdk.common.constant.PayType

/** A pay module. PayDependencyManager builds it with this constructor. */
abstract class BasePayStrategy(
    protected val activity: Activity,
    protected val payType: PayType,
    protected val listener: PayListener?
) {
    fun interface PayListener {
        fun onPayFinish(payType: PayType, success: Boolean, errCode: Int)
    }

    /** Has the user sign the contract of the server's order; the outcome goes to listener. */
    abstract fun signContract(activity: Activity, order: String?, listener: PayListener)
}
