package com.galnotra.sdk.account.interfaces.account

import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

interface ISendPhoneCode {
    /** Sends a sign-in SMS code to the number; the callback gets the outcome. */
    fun sendPhoneCode(phoneNum: String?, callback: ResultCallback<Unit, Unit>?): Task
}
