/*
 * Tests game data storage, the device score lookup, the parkway config validator and the user
 * agreement dialog. Data and score calls report by broadcast, so listen registers a receiver for
 * the SDK's action before each test, and result runs an action and waits for the next intent.
 * check compares type, success and error code. Score state held in the singleton is cleared by
 * reflection, and the SoC model is set to one fixed value.
 */
package com.galnotra.sdk.gamekit

import android.app.AlertDialog
import android.app.AlertDialog.BUTTON_NEGATIVE as NO
import android.app.AlertDialog.BUTTON_POSITIVE as YES
import android.content.*
import android.os.Build
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.*
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.compliance.useragreement.UserAgreementManager as UA
import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ParkWayInfo.*
import com.galnotra.sdk.core.bean.ReportJsonInfo
import com.galnotra.sdk.gamekit.gamedata.GameUserInfoManager as Kv
import com.galnotra.sdk.gamekit.mobilescore.MobileScoreManager
import com.galnotra.sdk.parkway.*
import com.galnotra.sdk.testing.SdkTestBase
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers.*

class GameKitTest : SdkTestBase() {
    // Holds every broadcast received, in arrival order; result returns the newest one after an
    // action.
    private val got = mutableListOf<Intent>()
    private val msm get() = MobileScoreManager.getInstance()

    @Before
    fun listen() {
        activity.application.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { got.add(i) }
        }, IntentFilter(Constants.BroadcastConstants.getRequiredAction(activity)), Context.RECEIVER_NOT_EXPORTED)
        // Clears the cached preferences and the locally held model, so each test asks the server
        // table instead of reusing an earlier test's result.
        setField(msm, "sharedPreferences", null)
        setField(msm, "localSocModel", "")
        // Build.SOC_MODEL is static, so the score lookup sees this value.
        setStaticField(Build::class.java, "SOC_MODEL", "SM8550")
    }

    private fun result(action: () -> Unit): Intent {
        val n = got.size
        action()
        // Waits for any new intent, not one of a given type, so the check that follows catches a
        // wrong type.
        await { got.size > n }
        return got.last()
    }

    private fun Intent.check(type: Int, ok: Boolean, code: Int, map: Map<String, String>? = null) {
        // The defaults are the opposite of the expected values: a missing success extra reads !ok
        // and a missing err_code reads 7, so an absent extra fails unless 7 is expected.
        assertEquals(listOf(type, ok, code), listOf(getIntExtra("type", 0), getBooleanExtra("success", !ok), getIntExtra("err_code", 7)))
        if (map != null) assertEquals(map, getSerializableExtra("custom_data_map"))
    }

    private fun score() = result { msm.getMobileScore() }.getSerializableExtra("mobile_score") as MobileScoreInfo

    @Test
    fun customDataSaveLoadDelete() {
        UserManager.getInstance().currentUser = User(42L, "tok")
        // The values include spaces, &, = and a non-ASCII letter, so the round trip shows they are
        // encoded and decoded intact.
        val data = mapOf("lv" to "12", "name" to "a b&c=é")
        // Save, load and delete answer with types 52, 53 and 54; after the delete, load succeeds
        // with an empty map.
        result { Kv.saveRecord(data) }.check(52, true, 0)
        result { Kv.loadRecord() }.check(53, true, 0, data)
        result { Kv.deleteRecord() }.check(54, true, 0)
        result { Kv.loadRecord() }.check(53, true, 0, emptyMap())
    }

    @Test
    fun customDataRefusals() {
        // With no user signed in, an empty map is refused with its own code, which shows it is
        // checked before sign-in; non-empty requests get another code. A user with an empty token
        // gets 1002.
        result { Kv.saveRecord(emptyMap()) }.check(52, false, 10990201)
        result { Kv.saveRecord(mapOf("a" to "b")) }.check(52, false, 10990200)
        result { Kv.loadRecord() }.check(53, false, 10990200, emptyMap())
        result { Kv.deleteRecord() }.check(54, false, 10990200)
        UserManager.getInstance().currentUser = User(42L, "")
        result { Kv.saveRecord(mapOf("a" to "b")) }.check(52, false, 1002)
    }

    @Test
    fun mobileScoreFromServerTable() {
        val info = score()
        // These values come from the server's table entry for the model set in listen.
        assertEquals(listOf("SM8550", "soc", 8, 2662.4), listOf(info.socModel, info.matchResult, info.cpuCore, info.gpuGflops))
        assertEquals("Snapdragon 8 Gen 2", info.mobileScoreMaps.single()["soc_series"])
    }

    @Test
    fun mobileScoreReplayUntilDelayThenFailure() {
        score()
        // Points the SDK at a closed port, so any real request from here on fails.
        SDKConfig.configParams.sdkHostList = listOf("http://127.0.0.1:1/")
        // Records the last score request as made ten minutes ago.
        activity.getSharedPreferences(Constants.SPConstants.SP_NAME_ODD_DEVICE_RECORD, 0).edit()
            .putLong("mobile_score_request_time", System.currentTimeMillis() - 10 * 60_000).commit()
        // Within the delay window the saved result is returned, even though the server cannot be
        // reached.
        assertEquals("SM8550", score().socModel)
        // With the request ten minutes old, a delay of 11 still returns the saved result. A delay
        // of 10 makes a request, which fails against the closed port and gives an empty model and
        // map.
        msm.setDelayRequestTime(11)
        assertEquals("SM8550", score().socModel)
        msm.setDelayRequestTime(10)
        score().apply { assertTrue(socModel == "" && mobileScoreMaps.isEmpty()) }
    }

    // Builds a config with the chosen qq and google keys, certificate and package name; the
    // feature switch turns on qq and google login.
    private fun info(qq: String? = null, google: String? = null, cert: String? = "c", pack: String = "p") = ParkWayInfo(
        AppInfo("a", "g"), PackInfo(pack), FeatureSwitch(loginQq = 1, loginWechat = 2, loginGoogle = 1),
        qq = Qq(qq), google = Google(google), oaid = Oaid(cert)
    )

    // A negative age sets the timestamp to 0; otherwise the config counts as saved age
    // milliseconds ago.
    private fun pair(p: ParkWayInfo?, fb: String = "{}", age: Long = 1000) =
        ConfigPair(p, ReportJsonInfo(faceBookReportJson = fb), if (age < 0) 0 else System.currentTimeMillis() - age)

    // Marks the build as foreign in the shared readonly bundle, so later checks in the same test
    // see it.
    private fun foreign() = SDKConfig.getReadOnlyConfigBundle().putBoolean("lilith_sdk_is_foreign", true)

    @Test
    fun parkwayValidation() {
        val v = ParkwayConfigValidator()
        // A null pair, a pair with no info, and a blank report JSON are each invalid.
        assertFalse(v.validate(null) || v.validate(pair(null)) || v.validate(pair(info("q"), fb = " ")))
        // A filled report map is accepted in place of the JSON, and a timestamp of 0 does not make
        // the config invalid.
        assertTrue(v.validate(ConfigPair(info("q"), ReportJsonInfo(kuaishouReportMap = mapOf("e" to "k")), 0)))
        // For a domestic build, an empty package name or a missing qq key is invalid; after
        // foreign(), only the google key is required.
        assertFalse(v.validate(pair(info("q", pack = ""))) || v.validate(pair(info())))
        assertTrue(v.validate(pair(info("q"))))
        foreign()
        assertFalse(v.validate(pair(info("q"))))
        assertTrue(v.validate(pair(info(google = "gc"))))
    }

    @Test
    fun parkwayShouldUpdate() {
        val v = ParkwayConfigValidator()
        assertTrue(v.shouldUpdate(pair(info())))
        // A config just under seven days old is fresh, and a timestamp of 0 is not treated as
        // stale; just over seven days needs an update, and so does an empty certificate.
        assertFalse(v.shouldUpdate(pair(info("q"), age = 7 * 86_400_000L - 60_000)) || v.shouldUpdate(pair(info("q"), age = -1)))
        assertTrue(v.shouldUpdate(pair(info("q"), age = 7 * 86_400_000L + 60_000)))
        assertTrue(v.shouldUpdate(pair(info("q", cert = ""))))
        foreign()
        // In a foreign build, a config with a google key and a null certificate needs no update.
        assertFalse(v.shouldUpdate(pair(info(google = "gc", cert = null))))
    }

    /** Clicks [button] on the dialog; null: none shows. */
    private fun consent(button: Int?, ask: (UA.Callback) -> Unit = { UA.showPrivacyFirstLaunch(activity, it) }): Boolean? {
        // With no button, nothing waits, so the callback must answer before ask returns.
        var answer: Boolean? = null
        val shown = ShadowDialog.getShownDialogs().size
        ask { answer = it }
        if (button != null) {
            await { ShadowDialog.getShownDialogs().size > shown }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            await { answer != null }
        }
        // Checks that exactly one new dialog showed, or none when no button was given.
        assertEquals(shown + (if (button == null) 0 else 1), ShadowDialog.getShownDialogs().size)
        return answer
    }

    @Test
    fun consentUntilVersionAccepted() {
        // Refusing records nothing, so the dialog shows again; after accepting, the next call
        // answers true with no dialog.
        assertEquals(listOf(false, true, true), listOf(consent(NO), consent(YES), consent(null)))
        // Accepting stores the SDK version under this key.
        assertEquals("1.0.0", activity.getSharedPreferences("LilithSDK_UserAgreement", 0).getString("privacy.sdk_version", null))
        // A higher agreement version asks again, while setting it back to 1 does not.
        SDKConfig.getReadOnlyConfigBundle().putString("lilith_sdk_agreement_version", "2")
        assertEquals(true, consent(YES))
        SDKConfig.getReadOnlyConfigBundle().putString("lilith_sdk_agreement_version", "1")
        assertEquals(true, consent(null))
        // startProtocolViewV2Confirm shows its dialog even after consent has been given.
        assertEquals(true, consent(YES) { UA.startProtocolViewV2Confirm(activity, it) })
    }
}
