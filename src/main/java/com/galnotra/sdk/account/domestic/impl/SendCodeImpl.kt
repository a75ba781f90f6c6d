/*
 * Sends an SMS login verification code for a phone number and reports the outcome through a
 * ResultCallback. sendPhoneCode stores the callback, rejects blank or badly formatted numbers with
 * an immediate error, and otherwise registers mVerifyObserver on the internal observable before
 * asking VerifyHandler to send the request. The observer later completes the stored callback with
 * success or the returned error code, removing itself first so each reply is handled once.
 */
package com.galnotra.sdk.account.domestic.impl

import com.galnotra.sdk.account.base.handler.VerifyHandler
import com.galnotra.sdk.account.base.observer.VerifyObserver
import com.galnotra.sdk.account.interfaces.account.ISendPhoneCode
import com.galnotra.sdk.account.interfaces.impl.BaseAccountImpl
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.util.FormatValidator
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask

/**
 * @description: 发送验证码
 **/
class SendCodeImpl: BaseAccountImpl<Unit, Unit>(), ISendPhoneCode {

    companion object {
        private const val TAG = "ParkSendCodeImpl"
    }

    private val mVerifyObserver = object : VerifyObserver() {

        override fun onSuccess(cmd: Int, errCode: Int, request: MutableMap<String, String>?) {
            Observables.getInternal().deleteObserver(this)
            LLog.d(TAG, "send verify success")
            callback?.onComplete(CallResult.Success(Unit))
        }

        override fun onFail(cmd: Int, errCode: Int, request: MutableMap<String, String>?) {
            Observables.getInternal().deleteObserver(this)
            LLog.re(TAG, "send verify failed, errCode = $errCode")
            callback?.onComplete(CallResult.Error(errCode, msg = "", data = Unit))
        }
    }

    override fun sendPhoneCode(phoneNum: String?, callback: ResultCallback<Unit, Unit>?): Task {
        val task = ValueHolderTask(callback)
        // When callback is null nothing is validated or sent, and the ValueHolderTask is returned
        // as built.
        callback?.let { callback ->
            setCallback(callback)

            if (phoneNum.isNullOrBlank()) {
                callback.onComplete(CallResult.Error(40000011, "params cannot be null, please check", Unit))
                // A blank number returns EmptyTask rather than the task wrapping the callback,
                // after the error has already been delivered.
                return EmptyTask
            }

            if (!FormatValidator.checkPhoneNumValid(phoneNum)) {
                callback.onComplete(CallResult.Error(40000003, "手机号格式不正确, 请重新输入", Unit))
            } else {
                // The observer is attached before the request is sent, so it is already registered
                // when the reply comes back.
                Observables.getInternal().addObserver(mVerifyObserver, 0)
                // 发送登录验证码的请求，成功之后发送登录回调
                HandlerFactory.get(VerifyHandler::class.java).sendSmsLoginRequest(phoneNum)
            }
        }
        return task
    }
}
