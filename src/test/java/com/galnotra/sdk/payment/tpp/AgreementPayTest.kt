/*
 * Tests the agreement payment service against the test server, with user 7 signed in. result
 * starts a call, asserts that its callback runs on the main thread, and waits for the answer;
 * query, sign and cancel wrap the three calls. The server's contract state is set through
 * payContracts, keyed by uid.
 */
package com.galnotra.sdk.payment.tpp

import android.os.Looper
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.payment.tpp.TppPaymentAgreementSignStatus.*
import com.galnotra.sdk.testing.SdkTestBase
import com.galnotra.stub.payContracts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class AgreementPayTest : SdkTestBase() {
    /**
     * Fetched once per test instance, and JUnit creates a new instance for each test.
     */
    private val pay = TppServiceFactory.getAgreementPay()

    @Before
    fun signIn() {
        UserManager.getInstance().currentUser = User(7, "tok")
    }

    /** Starts a call and runs the main looper until its callback answers, on the main thread. */
    private fun <T> result(start: (ResultCallback<T, Unit>) -> Unit): CallResult<T, Unit> {
        var result: CallResult<T, Unit>? = null
        // If the thread assertion throws, result is never set, so await fails.
        start { assertTrue(Looper.getMainLooper().isCurrentThread); result = it }
        await { result != null }
        return result!!
    }

    private fun query() = result<TppPaymentAgreementSignStatus> { pay.queryAgreementPaySignStatusAsync(it) }
    private fun sign() = result<Unit> { pay.requestAgreementPaySignAsync(activity, it) }
    private fun cancel() = result<Unit> { pay.cancelAgreementPaySignAsync(it) }
    private fun error(code: Int) = CallResult.Error(code, "", Unit)

    @Test
    fun queryAnswersUnsignedWhenTheServerHoldsNoContract() {
        assertEquals(CallResult.Success(UNSIGNED), query())
    }

    @Test
    fun queryMapsTheStatusTheServerHolds() {
        // Statuses 2 and 3 both map to CANCELLED, and the unknown status 9 maps to ERROR.
        mapOf(1 to SIGNED, 2 to CANCELLED, 3 to CANCELLED, 9 to ERROR).forEach { (status, expected) ->
            server.payContracts["7"] = status
            assertEquals(CallResult.Success(expected), query())
        }
    }

    @Test
    fun signHandsTheServersOrderToBillingWhichDoesNotSign() {
        // The billing stand-in answers 6001 for an order, 4000 without one.
        assertEquals(error(6001), sign())
    }

    @Test
    fun cancelEndsTheSignedContractThenQuerySaysCancelled() {
        // Uid 7 holds a signed contract, so the first cancel succeeds and a second cancel returns
        // error 80102.
        server.payContracts["7"] = 1
        assertEquals(CallResult.Success(Unit), cancel())
        assertEquals(CallResult.Success(CANCELLED), query())
        assertEquals(error(80102), cancel())
    }

    @Test
    fun refusesAnInvalidPayTypeAndANullActivity() {
        val switch = "lilith_sdk_switcher_pay_ali_sign_contract"
        // The bundle is shared with later tests, so the finally block restores the switch even
        // when the assertion fails.
        SDKConfig.getReadOnlyConfigBundle().putBoolean(switch, false)
        try {
            assertEquals(error(50000005), query())
        } finally {
            SDKConfig.getReadOnlyConfigBundle().putBoolean(switch, true)
        }
        // A null activity is refused with its own code.
        assertEquals(error(50000006), result<Unit> { pay.requestAgreementPaySignAsync(null, it) })
    }

    @Test
    fun serverErrorsReachTheCallbacks() {
        // With no user signed in, query and sign both return error 80101.
        UserManager.getInstance().currentUser = null
        assertEquals(error(80101), query())
        assertEquals(error(80101), sign())
    }
}
