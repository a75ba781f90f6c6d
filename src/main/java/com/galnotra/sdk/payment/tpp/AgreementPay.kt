/*
 * Declares the asynchronous agreement-pay calls, each returning a Task handle and answering an
 * optional ResultCallback.
 */
package com.galnotra.sdk.payment.tpp

import android.app.Activity
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/** Agreement pay: the user's pay contract, its status, signing and cancelling. */
interface AgreementPay {
    /**
     * The status arrives as the success value; errors carry Unit data.
     */
    fun queryAgreementPaySignStatusAsync(callback: ResultCallback<TppPaymentAgreementSignStatus, Unit>?): Task
    fun requestAgreementPaySignAsync(activity: Activity?, callback: ResultCallback<Unit, Unit>?): Task
    fun cancelAgreementPaySignAsync(callback: ResultCallback<Unit, Unit>?): Task
}

enum class TppPaymentAgreementSignStatus { UNSIGNED, SIGNED, CANCELLED, ERROR }
