/*
 * Runs the account module's login code under Robolectric. It covers phone codes, token
 * notifications, login strategy lookup, MnoLoginManager's vendor choice, and the user detail
 * callback that leads to a QR scan or a dialog. Tests change behavior by writing keys into the
 * shared config bundle and shadowing Android services. They idle the main looper wherever results
 * are posted there.
 */
package com.galnotra.sdk.account

import android.Manifest.permission.CAMERA
import android.telephony.TelephonyManager
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.domestic.impl.SendCodeImpl
import com.galnotra.sdk.account.interfaces.account.Vendor
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.login.mno.*
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.base.account.AccountInfo
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.*
import com.galnotra.sdk.base.observer.*
import com.galnotra.sdk.base.scanlogin.*
import com.galnotra.sdk.base.strategy.login.LoginDependencyManager
import com.galnotra.sdk.common.constant.*
import com.galnotra.sdk.common.constant.LoginType.*
import com.galnotra.sdk.core.async.*
import com.galnotra.sdk.testing.SdkTestBase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

class AccountLoginTest : SdkTestBase() {
    private val meta get() = SDKConfig.getReadOnlyConfigBundle()

    // Returns the list at once; the callback fills it later, so callers await a non-empty list.
    private fun sendCode(impl: SendCodeImpl, phone: String?) =
        mutableListOf<CallResult<Unit, Unit>>().also { impl.sendPhoneCode(phone) { r -> it += r } }

    @Test
    fun sendPhoneCodeAnswersOncePerRequest() {
        val impl = SendCodeImpl()
        val first = sendCode(impl, "13800138000")
        await { first.isNotEmpty() }
        val again = sendCode(impl, "13800138000")
        await { again.isNotEmpty() }
        assertEquals(listOf(CallResult.Success(Unit)), first)
        // The same number asked again right away fails with 11013, while the first request
        // succeeded.
        assertEquals(11013, (again.single() as CallResult.Error).errCode)
    }

    @Test
    fun sendPhoneCodeRejectsBlankAndMalformedNumbers() {
        val codes = mutableListOf<Int>()
        val cb = ResultCallback<Unit, Unit> { codes += (it as CallResult.Error).errCode }
        // A blank number returns EmptyTask; the list order shows its 40000011 came before the
        // malformed number's 40000003.
        assertSame(EmptyTask, SendCodeImpl().sendPhoneCode(" ", cb))
        SendCodeImpl().sendPhoneCode("12800138000", cb)
        // The malformed number's answer is posted to the main looper after background work, hence
        // the sleep and then the idle.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(40000011, 40000003), codes)
    }

    @Test
    fun accountNotificationPublishesTokenEvents() {
        val seen = mutableListOf<Any>()
        val observer = object : BaseObserver() {
            override fun update(event: Int, args: Array<out Any?>) { seen.add(listOf(event, *args)) }
        }
        Observables.getPublic().addObserver(observer)
        with(AccountNotification) {
            notifyAppTokenRefreshed(5, "t5", 2)
            notifyAppTokenInvalid()
            // There is no current user yet, so this call publishes nothing: seen holds three
            // entries, not four.
            notifyCurrentUserAppTokenRefreshed(3)
            UserManager.getInstance().currentUser = User(7, "t7")
            notifyCurrentUserAppTokenRefreshed(4)
        }
        Observables.getPublic().deleteObserver(observer)
        // 60 and 59 are Platform's EVENT_TOKEN_REFRESHED and EVENT_TOKEN_INVALID; the current-user
        // call takes uid 7 and token t7 from User(7, "t7").
        assertEquals(listOf(listOf(60, "app1001", 5L, "t5", 2), listOf(59), listOf(60, "app1001", 7L, "t7", 4)), seen)
    }

    @Test
    fun loginStrategyNeedsRegisteredEnabledConfiguredType() {
        val ldm = LoginDependencyManager.getInstance()
        ldm.put(TYPE_STEAM_LOGIN, "no.Such")
        assertFalse(ldm.isModuleValid(TYPE_STEAM_LOGIN))
        listOf(TYPE_LILITH_LOGIN, TYPE_FACEBOOK_LOGIN, TYPE_WEIBO_LOGIN).forEach { ldm.put(it, MnoLoginStrategy::class.java.name) }
        var heard: LoginType? = null
        val build = { t: LoginType -> ldm.getLoginStrategy(activity, t) { type, _, _, _ -> heard = type } }
        build(TYPE_LILITH_LOGIN)!!.startActionReAuth(0, null)
        assertEquals(TYPE_LILITH_LOGIN, heard)
        // Registration alone is not enough for TYPE_FACEBOOK_LOGIN.
        assertNull(build(TYPE_FACEBOOK_LOGIN))
        meta.putBoolean("lilith_sdk_switcher_login_weibo", true)
        assertTrue(ldm.isModuleValid(TYPE_WEIBO_LOGIN) && ldm.isLoginEnabled(TYPE_WEIBO_LOGIN))
        assertNull(build(TYPE_WEIBO_LOGIN))
        meta.putString("lilith_sdk_login_order", "3, 8")
        meta.putString("com.facebook.sdk.ApplicationId", "fb")
        assertNull(build(TYPE_LILITH_LOGIN))
        // After a login order and a Facebook application id are set, the first type no longer
        // builds, while TYPE_FACEBOOK_LOGIN does.
        assertNotNull(build(TYPE_FACEBOOK_LOGIN))
    }

    // Clears the providers and the current manager so each test picks a vendor from its own
    // config, and waits for init with runBlocking.
    private fun mno(config: ConfigParmsInfo) = MnoLoginManager.getInstance().apply {
        authManagers.clear()
        currentManager = null
        registerProviders(config)
        runBlocking { init(activity) }
    }

    // single() fails the test unless the callback ran exactly once before preAuth returned.
    private fun preAuth() = mutableListOf<CallResult<AuthorizationParams, Unit>>()
        .also { MnoLoginManager.getInstance().preAuth(activity) { r -> it += r } }.single()

    @Test
    fun mnoLoginUsesFirstVendorThatStarts() {
        val m = mno(SDKConfig.configParams)
        assertEquals(Vendor.CHUANG_LAN, m.vendor())
        m.accelerate()
        val auth = (preAuth() as CallResult.Success).value
        assertTrue(auth.token.startsWith("CHUANG_LAN-"))
        assertEquals("1", auth.serviceProvider)
    }

    @Test
    fun mnoLoginFallsBackAndFailsWithoutVendor() {
        // An empty secret for the first vendor skips it, so ALI_YUN is chosen and reports
        // serviceProvider "2".
        val m = mno(SDKConfig.configParams.copy(chuangLanSecret = ""))
        assertEquals(Vendor.ALI_YUN, m.vendor())
        assertEquals("2", (preAuth() as CallResult.Success).value.serviceProvider)
        shadowOf(activity.getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_ABSENT)
        // With no SIM, preAuth fails with 10027001.
        assertEquals(10027001, (preAuth() as CallResult.Error).errCode)
        // A secret of only a space counts as missing too, and with no usable secret no vendor is
        // chosen.
        assertNull(mno(SDKConfig.configParams.copy(chuangLanSecret = " ", aliYunSecret = "")).vendor())
    }

    private fun detail(uid: Long, success: Boolean, errCode: Int, vararg bound: LoginType) {
        UserDetailCallback(activity, AutoLoginUser(uid, "t")).onResult(success, errCode, AccountInfo(bound.toList()))
        ShadowLooper.idleMainLooper()
    }

    private fun dialogText() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    @Test
    fun userDetailStartsScanForSwitchOrBoundAccount() {
        detail(41, true, 0, TYPE_QQ_LOGIN)
        // Without the CAMERA permission, the first detail call only requests it.
        assertArrayEquals(arrayOf(CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        shadowOf(activity.application).grantPermissions(CAMERA)
        detail(42, true, 0, TYPE_QQ_LOGIN)
        // Once the permission is granted, a scan session named by the activity's class and the uid
        // starts.
        assertEquals("${activity.localClassName}:42", QrScanner.session)
        meta.putBoolean("lilith_sdk_switcher_pup_auth", true)
        // With the switch key set, an account with no bound types also starts a scan.
        detail(43, true, 0)
        assertEquals("${activity.localClassName}:43", QrScanner.session)
    }

    @Test
    fun userDetailShowsTouristAndErrorDialogs() {
        UserManager.getInstance().currentUser = User(9, "t")
        // uid 9 is the current user. Every other pair runs uid 8 with either success (code 0) or
        // an error code, and the latest dialog's text is collected.
        val texts = listOf(9 to 0, 8 to 0, 8 to 11006, 8 to 1001, 8 to 11030, 8 to 11404, 8 to 500).map { (uid, code) ->
            detail(uid.toLong(), code == 0, code)
            dialogText()
        }
        // The unlisted code 500 falls back to a generic text with the code in parentheses.
        assertEquals(listOf("Bind this guest account before scanning to sign in.", "Guest accounts cannot scan to sign in.",
            "This account is banned.", "Request parameters are wrong.", "This account has been deleted.",
            "Your sign-in has expired. Please sign in again.", "Server error(500)"), texts)
    }
}
