/*
 * Connects the AgreementPay API to the contract handler and back. Each public method registers the
 * caller's callback in one of three CallbackRegistry instances. It puts the issued call id into a
 * request map under "call_id" and asks PayContractHandler to query, sign or unsign. Results arrive
 * later through the observer registered at construction, which reads call_id from the echoed
 * request attributes to find the pending call. Signing takes two steps: a successful sign response
 * yields an order string, which goes to the pay strategy together with the activity stored by the
 * last sign request.
 */
package com.galnotra.sdk.payment.tpp

import android.app.Activity
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.CallbackRegistry
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.core.async.onMainThread
import com.galnotra.sdk.payment.dependency.PayDependencyManager
import com.galnotra.sdk.payment.tpp.internal.handler.PayContractHandler
import com.galnotra.sdk.payment.tpp.internal.observer.PayContractObserver
import org.json.JSONObject

class AgreementPayImpl : AgreementPay {
    private val tag = "TppServiceImpl"
    /**
     * Pending status queries, completed by onQuerySuccess and onQueryFail.
     */
    private val payContractCallbackRegistry = CallbackRegistry<TppPaymentAgreementSignStatus, Unit>()
    /**
     * Pending sign requests. onSignFail completes failures here, while a sign success goes through
     * the pay strategy and AgreementSignContractListener instead; internal visibility lets code
     * elsewhere in the module reach this registry.
     */
    internal val payContractSignCallbackRegistry = CallbackRegistry<Unit, Unit>()
    private val payContractUnSignCallbackRegistry = CallbackRegistry<Unit, Unit>()

    /**
     * Set by requestAgreementPaySignAsync and read in onSignSuccess, so a sign success arriving
     * before any sign request throws because the property is uninitialized.
     */
    lateinit var mActivity: Activity

    private val payContractObserver = object : PayContractObserver() {
        override fun onQuerySuccess(requestAttrs: MutableMap<String, String>?, data: JSONObject?) {
            // This is a plain let, not ?.let, so null data yields a null status and falls to
            // ERROR. An object without a status key gives optInt's default of 0 and so UNSIGNED.
            // For example, status 3 maps to CANCELLED and 7 maps to ERROR.
            val status = data?.optInt("status").let {
                when (it) {
                    0 -> TppPaymentAgreementSignStatus.UNSIGNED
                    1 -> TppPaymentAgreementSignStatus.SIGNED
                    2, 3 -> TppPaymentAgreementSignStatus.CANCELLED
                    else -> {
                        TppPaymentAgreementSignStatus.ERROR
                    }
                }
            }
            // call_id was set by queryAgreementPaySignStatusAsync; toLongOrNull turns a missing or
            // non-numeric value into null instead of throwing.
            payContractCallbackRegistry.callSuccess(requestAttrs?.get("call_id")?.toLongOrNull(), status)
        }

        override fun onQueryFail(requestAttrs: MutableMap<String, String>?, errCode: Int) {
            LLog.reportTraceDebugLog(tag, "onQueryFail errCode = $errCode")
            // Completes the pending query with the handler's error code and an empty message.
            payContractCallbackRegistry.callError(
                requestAttrs?.get("call_id")?.toLongOrNull(),
                errCode,
                "",
                Unit
            )
        }

        override fun onSignSuccess(requestAttrs: MutableMap<String, String>?, data: JSONObject?) {
            val order = data?.optString("order")
            // pay_type must parse as an Int; a non-numeric value throws NumberFormatException
            // inside the observer.
            val payType = requestAttrs?.get("pay_type")?.let {
                PayType.parseValue(it.toInt())
            }
            // Picks the strategy for the parsed pay type; a null strategy means signContract is
            // skipped and no callback is made here.
            val signStrategy = PayDependencyManager.getInstance().getPayStrategy(mActivity, payType, null)
            // The request attributes are passed to the listener so it still has the call_id of the
            // pending sign call.
            signStrategy?.signContract(mActivity, order, AgreementSignContractListener(requestAttrs))
        }

        override fun onSignFail(requestAttrs: MutableMap<String, String>?, errCode: Int) {
            LLog.reportTraceDebugLog(tag, "onSignFail errCode = $errCode")
            payContractSignCallbackRegistry.callError(
                requestAttrs?.get("call_id")?.toLongOrNull(),
                errCode,
                "",
                Unit
            )
        }

        override fun onUnSignSuccess(requestAttrs: MutableMap<String, String>?, data: JSONObject?) {
            // Completes the pending unsign call matched by call_id.
            payContractUnSignCallbackRegistry.callSuccess(
                requestAttrs?.get("call_id")?.toLongOrNull(),
                Unit
            )
        }

        override fun onUnSignFail(requestAttrs: MutableMap<String, String>?, errCode: Int) {
            LLog.reportTraceDebugLog(tag, "onUnSignFail errCode = $errCode")
            payContractUnSignCallbackRegistry.callError(
                requestAttrs?.get("call_id")?.toLongOrNull(),
                errCode,
                "",
                Unit
            )
        }
    }

    init {
        // Each instance registers its observer at construction; without this, no handler response
        // reaches the registries.
        Observables.getInternal().addObserver(payContractObserver)
    }

    override fun queryAgreementPaySignStatusAsync(callback: ResultCallback<TppPaymentAgreementSignStatus, Unit>?): Task {
        // Wraps the callback so it runs on the main thread; the returned task holds this wrapper.
        val cb = callback?.let { onMainThread(it) }
        val task = ValueHolderTask(cb)
        try {
            when {
                // A null callback is only logged, and the returned task holds a null value.
                callback == null -> {
                    LLog.e(tag, "callback is null")
                }
                !PayDependencyManager.getInstance().isPayValid(PayType.TYPE_ALI_SIGN_CONTRACT) -> {
                    // Availability is checked against TYPE_ALI_SIGN_CONTRACT while the query
                    // itself uses TYPE_ALI. When that check fails, the caller gets error 50000005
                    // through the main-thread wrapper and no handler request is sent.
                    task.value?.onComplete(CallResult.Error(50000005, "", Unit));
                }
                else -> {
                    // The registry issues the call id that the observer later reads back from
                    // call_id.
                    val payContractCall = payContractCallbackRegistry.newCall(callback)
                    val payAttrs = HashMap<String, String>()
                    payAttrs["call_id"] = payContractCall.callId.toString()
                    HandlerFactory.get(PayContractHandler::class.java).queryContractStatus(PayType.TYPE_ALI, payAttrs)
                }
            }
        } catch (e: Exception) {
            // Any exception is logged and swallowed, and the task is still returned.
            LLog.re(tag, "queryAgreementPaySignStatusAsync : $e")
        }
        return task
    }

    override fun requestAgreementPaySignAsync(activity: Activity?, callback: ResultCallback<Unit, Unit>?): Task {
        val cb = callback?.let { onMainThread(it) }
        val task = ValueHolderTask(cb)
        try {
            if (activity == null || callback == null) {
                LLog.e(tag, "activity or callback is null")
                // Only a non-null callback is notified, with error 50000006, and it is invoked
                // directly rather than through the main-thread wrapper.
                callback?.onComplete(CallResult.Error(50000006, "", Unit))
            } else {
                LLog.reportTraceDebugLog(tag, "requestAgreementPaySignAsync")
                // Stored before the handler call so onSignSuccess can use it; each later sign
                // request replaces it.
                mActivity = activity
                val payContractCall = payContractSignCallbackRegistry.newCall(callback)
                val payAttrs = HashMap<String, String>()
                payAttrs["call_id"] = payContractCall.callId.toString()
                HandlerFactory.get(PayContractHandler::class.java).signContract(PayType.TYPE_ALI, payAttrs)
            }
        } catch (e: Exception) {
            LLog.re(tag, "requestAgreementPaySignAsync : $e")
        }

        return task
    }

    override fun cancelAgreementPaySignAsync(callback: ResultCallback<Unit, Unit>?): Task {
        val cb = callback?.let { onMainThread(it) }
        val task = ValueHolderTask(cb)
        try {
            when {
                callback == null -> {
                    // Unsigning needs no activity, so only a null callback is rejected, and only
                    // by logging.
                    LLog.e(tag, "activity or callback is null")
                }
                else -> {
                    LLog.reportTraceDebugLog(tag, "cancelAgreementPaySignAsync")
                    val payContractCall = payContractUnSignCallbackRegistry.newCall(callback)
                    val payAttrs = HashMap<String, String>()
                    payAttrs["call_id"] = payContractCall.callId.toString()
                    // The result comes back through onUnSignSuccess or onUnSignFail, matched by
                    // call_id.
                    HandlerFactory.get(PayContractHandler::class.java).unSignContract(PayType.TYPE_ALI, payAttrs)
                }
            }
        } catch (e: Exception) {
            LLog.re(tag, "cancelAgreementPaySignAsync: $e")
        }
        return task
    }
}
