/*
 * Drives the game's JSON entry point callApp and checks both what it returns and the native
 * callbacks that follow. The shadow records each callback in calls as a string of fields joined by
 * |, led by a message number. Each test starts the platform on the activity, points the SDK at the
 * test server and clears calls. The tests cover state queries, local Android actions, outside
 * services, and events from broadcasts and observers reaching native code. They also cover SDK
 * jobs, app download with an MD5 check and resume, and sign-in with saved users.
 */
package com.solravik.igame

import android.Manifest
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.os.Vibrator
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.js.SDKWebView
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.report.ReporterCenter
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.testing.SdkTestBase
import com.solravik.igame.platform.Platform
import com.solravik.igame.tools.CommandLineUtil
import java.io.File
import java.math.BigInteger
import java.net.URL
import java.security.MessageDigest
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import sdk.ICrashReporter

/**
 * Shadowing IJavaInterface sends native callbacks into ShadowIJavaInterface.calls.
 */
@Config(shadows = [ShadowIJavaInterface::class])
class BridgeTest : SdkTestBase() {
    private val calls = ShadowIJavaInterface.calls

    @Before
    fun startPlatform() {
        Platform.getInstance().init(activity)
        // Set after Platform init, so the test server is the host for the test body.
        SDKConfig.configParams.sdkHostList = listOf(server.url)
        // Cleared after init, so only callbacks from the test body are read.
        calls.clear()
    }

    /**
     * msg names the call, and the other pairs become fields of the same JSON object.
     */
    private fun call(msg: String, vararg args: Pair<String, Any>) =
        IJavaInterface.callApp(JSONObject(mapOf("msg" to msg, *args)).toString())

    /**
     * Returns the first callback with the prefix, not the latest one.
     */
    private fun awaitCall(prefix: String): String {
        await { calls.any { it.startsWith(prefix) } }
        return calls.first { it.startsWith(prefix) }
    }

    @Test
    fun queriesAnswerFromState() {
        call("setServerRegion", "svr_region" to "eu")
        // Twelve calls, one per word, joined in order; the region eu comes from the setter just
        // above.
        assertEquals("${activity.packageName} 1.0.0 android env_test forum_test true true true eu mobile false false",
            ("getPackageName getCurrentAppVersion getPlatformName getParkEnvId getForumEnvID isSDKInited ISFirebaseEnabled " +
                "isOfficialAndroidPackage getServerRegion getDeviceNetwork canTablet isTabletMode").split(" ").joinToString(" ") { call(it) })
        assertEquals(36, call("getFCMToken").length)
        // setTabletMode switches isTabletMode from false to true.
        call("setTabletMode", "isTablet" to true)
        assertEquals("true", call("isTabletMode"))
    }

    @Test
    fun localActionsDoTheirAndroidWork() {
        call("copyToClipboard", "content" to "hi")
        // duration is given in seconds, so 0.25 gives 250 ms of vibration.
        call("vibrate", "duration" to 0.25, "amplitude" to 80)
        // Idles the main looper before the clipboard and vibrator are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("hi", activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        assertEquals(250L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)
        call("setLocal", "locale" to "fr_CA")
        // fr_CA splits into the language fr and the country CA.
        assertEquals("fr CA", call("getDeviceLang") + " " + call("getDeviceLocale"))
        call("switchToLanguage", "lang" to "de")
        assertEquals("de", call("getDeviceLang"))
        call("graphicInit")
        call("graphicUpdate", "graphic" to "high")
        // The manual fps setting survives the next graphicUpdate, so the file holds the latest
        // graphic level followed by fps=60.
        call("graphicManualSet", "feature" to "fps", "argument" to "60")
        call("graphicUpdate", "graphic" to "low")
        assertEquals("-graphic=low -fps=60 ", CommandLineUtil.file().readText())
        // graphicClear deletes the command line file.
        call("graphicClear")
        assertFalse(CommandLineUtil.file().exists())
        // Permissions are passed as a JSON array string, and groupid becomes the request code.
        call("requestPermissionGroup", "permissions" to "[\"${Manifest.permission.CAMERA}\", \"${Manifest.permission.RECORD_AUDIO}\"]", "groupid" to "8")
        shadowOf(activity).lastRequestedPermission.let { assertEquals(8, it.requestCode); assertEquals(2, it.requestedPermissions.size) }
        call("addExt", "extInfo" to "e1")
        assertEquals("e1", ReporterCenter.getInstance().slsCommonParam["ext"])
        // restart finishes the activity and starts a new one with FLAG_ACTIVITY_CLEAR_TASK.
        call("restart")
        assertTrue(activity.isFinishing)
        assertNotEquals(0, shadowOf(activity).nextStartedActivity.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // no app for the deep link: the web URL opens
        shadowOf(activity.application).checkActivities(true)
        // checkActivities(true) makes starting an intent that nothing resolves fail, and only the
        // web URL has a resolver, so the bridge must fall back to urlDefault.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://game.test/x"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "b"; name = "B" } })
        call("startActivity", "url" to "game://x", "urlDefault" to "https://game.test/x")
        assertEquals(web.data, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun outsideServicesGetTheValuesGiven() {
        call("setCrashSightUid", "uid" to "u9")
        call("callCrashReporterLog", "log" to "boom")
        // The crash report is expected to start with the uid set just before it, followed by @.
        assertTrue(ICrashReporter.reports.last().startsWith("u9@"))
        assertEquals("true", call("isYidunSafeInit"))
        // getTokenAsync answers on message 7 with a 36-character token in the second field.
        call("getTokenAsync", "timeout" to "300")
        assertEquals(36, awaitCall("7|").split("|")[1].length)
        call("forumSetCallback")
        // With no user signed in, showForum answers 12 with an error text.
        call("showForum", "url" to "https://forum/x", "ext" to "", "vertical" to true)
        awaitCall("12|error|not logged in")
        // The link share answers 13 with its type and true.
        call("shareMedia", "share_type" to "link", "params" to "{\"url\":\"https://a\"}")
        awaitCall("13|link|true|")
        // With no unhandled purchases, message 5 carries an empty JSON list.
        call("refreshUnHandledPurchase")
        awaitCall("5|[]|")
        // The customer service URL is built from the psp app id, uid 0 with no user signed in,
        // debug true from isDebug "2", and exInfo URL-encoded.
        call("setUpCustomerService", "pspAppId" to "psp1")
        call("setCustomerServiceDebug", "isDebug" to "2")
        call("showCustomerServicePage", "exInfo" to "order 5")
        awaitCall("11|true|cs://psp1?uid=0&debug=true&ex=order%205|")
        // The mini program call answers 14 with the state passed in and code -3.
        call("startWeChatMiniProgram", "id" to "gh_1", "path" to "/p", "ext" to "", "state" to "s1")
        awaitCall("14|s1|-3|")
        // Every key gets the value p; the diagnosis answer later echoes the project as p.
        val keys = "project secret_key end_point access_key_id access_key_secret".split(" ").associateWith { "p" }
        call("initNetworkDiangosis", "params" to JSONObject(keys).toString())
        call("SetPolicyDomain", "domain" to "d")
        call("setMultiplePortsDetect", "enable" to "True")
        call("networkDiagnosisCall", "type" to "dns", "input" to "127.0.0.1", "input2" to "")
        // The answer on message 10 echoes the project, the policy domain, a multiple_ports flag
        // and the address.
        awaitCall("10|dns|{\"project\":\"p\",\"policy_domain\":\"d\",\"multiple_ports\":false,\"address\":\"127.0.0.1\"}|")
        // getYidunInitMsg gives an init text with code 0, and ioctlYiDun returns a prefix followed
        // by the config data passed in.
        assertEquals("init code 0 app1001:cfg", call("getYidunInitMsg") + " " + call("ioctlYiDun", "configData" to "cfg"))
        // With no third-party user info, message 6 carries false.
        call("queryThirdPartUserInfo")
        awaitCall("6|false||")
    }

    @Test
    fun sdkEventsReachNative() {
        // Event 60 reaches native as its arguments joined with | in the order given.
        Observables.getPublic().notifyObservers(60, "app1001", 5L, "tok", 2)
        // A broadcast for data type 53 reaches native as 53 with true, err_code 0 and the map as
        // JSON.
        activity.sendBroadcast(Intent(Constants.BroadcastConstants.getRequiredAction(activity)).setPackage(activity.packageName)
            .putExtra("type", 53).putExtra("success", true).putExtra("custom_data_map", hashMapOf("k" to "v")))
        awaitCall("60|app1001|5|tok|2")
        awaitCall("53|true|0|{\"k\":\"v\"}|")
        // An empty data object is refused with 52 and false.
        call("setCustomData", "data" to "{}")
        awaitCall("52|false|")
    }

    @Test
    fun sdkJobsStartFromCallApp() {
        // The web view load happens on the main thread, so the looper is idled before the URL is
        // checked.
        call("showSDKWebview", "url" to server.url + "page")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(server.url + "page", shadowOf(SDKWebView.webView).lastLoadedUrl)
        call("checkEmulatorScore")
        awaitCall("47|true|")
        // On first launch the dialog shows, and accepting it sends 3 true; the second call below
        // answers 3 true without a new dialog.
        call("showPrivacyFirstLaunch")
        await { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitCall("3|true|")
        val shown = ShadowDialog.getShownDialogs().size
        calls.clear()
        call("showPrivacyFirstLaunch")
        awaitCall("3|true|")
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        // role info waits while game logs are off, and goes out once they are on
        fun logged(event: String) = server.logs.any { it.optString("event") == event }
        // With game logs off the role info is held; having nothing on the server after 300 ms
        // shows it was not sent.
        call("enableLogReport", "enable" to false)
        call("reportRoleInfo", "roleInfo" to "{\"role_id\":7}")
        Thread.sleep(300)
        assertFalse(logged("role_info"))
        call("enableLogReport", "enable" to true)
        call("deviceInfoInit")
        await { logged("role_info") && logged("device_info") }
        // The numeric role_id arrives as the string "7".
        assertTrue(server.logs.first { it.optString("event") == "role_info" }.getString("custom_content").contains("\"role_id\":\"7\""))
    }

    /**
     * Fetches the package bytes directly, to compare with what downloadApp saves.
     */
    private fun pkg(version: String) = URL(server.url + "api/park/sdk/app/package?version=$version").readBytes()

    /**
     * Formats the MD5 as lowercase hex padded to 32 digits.
     */
    private fun md5(bytes: ByteArray) = "%032x".format(BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)))

    /**
     * Clears calls so that awaitCall returns this download's result on 9 and not an earlier one.
     */
    private fun download(resume: Boolean, md5: String, autoUpdate: String = "false"): String {
        calls.clear()
        call("downloadApp", "dap_version" to "2.0", "auto_update" to autoUpdate, "md5" to md5, "filename" to "g.apk", "use_break_download" to resume)
        return awaitCall("9|")
    }

    @Test
    fun downloadAppFetchesChecksAndInstalls() {
        val bytes = pkg("2.0")
        // auto_update given in capitals as "TRUE" still starts the installer intent.
        assertTrue(download(false, md5(bytes), "TRUE").startsWith("9|true|"))
        assertArrayEquals(bytes, File(activity.filesDir, "g.apk").readBytes())
        // The last progress callback on 8 reports 100 percent.
        assertEquals("8|100.0|0.0625|false|", calls.last { it.startsWith("8|") })
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).nextStartedActivity.type)
    }

    @Test
    fun downloadRejectsBadMd5AndResumesOnlyWhenAsked() {
        val bytes = pkg("2.0")
        val file = File(activity.filesDir, "g.apk")
        // A wrong MD5 fails the download and deletes the file.
        assertEquals("9|false|md5 mismatch||", download(false, "0".repeat(32)))
        assertFalse(file.exists())
        // With a correct 40000-byte prefix, resuming completes the file, and a second resume on
        // the whole file also succeeds.
        file.writeBytes(bytes.copyOf(40000))
        assertTrue(download(true, md5(bytes)).startsWith("9|true|"))
        assertTrue(download(true, md5(bytes)).startsWith("9|true|"))
        // a wrong prefix is kept when resuming, replaced otherwise
        file.writeBytes(ByteArray(40000))
        // Resuming keeps the zeroed prefix, so the MD5 check fails; without resume the file is
        // downloaded from the start and matches.
        assertEquals("9|false|md5 mismatch||", download(true, md5(bytes)))
        file.writeBytes(ByteArray(40000))
        assertTrue(download(false, md5(bytes)).startsWith("9|true|"))
        assertArrayEquals(bytes, file.readBytes())
    }

    @Test
    fun sendMessageAndNativeCallbacks() {
        // Each message is logged with its number, a count of its arguments and fields msg1 and
        // msg2.
        IJavaInterface.sendMessage(31, "a", "b")
        IJavaInterface.sendMessage(32)
        // Removes backslashes so that escaped quotes inside the nested JSON match.
        fun logged(vararg parts: String) = server.logs.any { log -> parts.all { it in log.toString().replace("\\", "") } }
        await { logged("31", "\"count\":\"2\"", "\"msg1\":\"a\"", "\"msg2\":\"b\"") && logged("32", "\"count\":\"0\"") }
        // Called from another thread, the callback goes through the main looper: calls stays empty
        // until the looper is idled, then holds one entry with empty trailing fields.
        Thread { IJavaInterface.nativeMsgCallback(3, "x") }.apply { start(); join() }
        assertTrue(calls.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("3|x|||"), calls)
    }

    @Test
    fun badRequestsAnswerEmptyAndUnknownNamesGoToExtraCallApp() {
        // Unparseable JSON, a missing msg, a missing parameter, a non-numeric timeout and a
        // permission list that is not an array each return an empty string; the failed
        // setServerRegion leaves eu in place.
        assertEquals("", IJavaInterface.callApp("{not json"))
        assertEquals("", IJavaInterface.callApp("{\"lang\":\"fr\"}"))
        call("setServerRegion", "svr_region" to "eu")
        assertEquals("", call("setServerRegion"))
        assertEquals("", call("getTokenAsync", "timeout" to "soon"))
        assertEquals("", call("requestPermissionGroup", "permissions" to Manifest.permission.RECORD_AUDIO, "groupid" to "x"))
        assertEquals("eu", call("getServerRegion"))
        assertNull(shadowOf(activity).lastRequestedPermission)
        // With an instance set, unknown names go to its extraCallApp while known names are still
        // handled by the bridge; the finally block clears the instance for later tests.
        IJavaInterface.sInstance = object : IJavaInterface() {
            override fun extraCallApp(callName: String, obj: JSONObject) = "extra:$callName"
        }
        try {
            assertEquals("extra:noSuch", call("noSuch"))
            assertEquals(activity.packageName, call("getPackageName"))
        } finally {
            IJavaInterface.sInstance = null
        }
        // None of these bad calls posts a callback.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(calls.isEmpty())
    }

    @Test
    fun showLoginSignsInSavesAndAnswersCurrentUser() {
        // Empties the saved users so that showLogin starts a new sign-in.
        AutoLoginUtil.getReversedAutoLoginUsers().forEach { AutoLoginUtil.deleteAutoLoginUser(it) }
        assertEquals("", call("queryCurrentUserInfo"))
        call("showLogin")
        val login = awaitCall("1|true|").split("|")
        val user = UserManager.getInstance().currentUser!!
        // Fields 2 to 4 are the uid, the token and then 1.
        assertEquals(listOf(user.appUid.toString(), user.appToken, "1"), login.subList(2, 5))
        assertEquals(user.appUid, AutoLoginUtil.getLastAutoLoginUser()!!.appUid)
        val info = JSONObject(call("queryCurrentUserInfo"))
        assertEquals(user.appUid, info.getLong("app_uid"))
        assertEquals(user.appToken, info.getString("app_token"))
        // one saved user: signed in as that user, no new sign-in
        UserManager.getInstance().currentUser = null
        calls.clear()
        call("showLogin")
        awaitCall("1|true|${user.appUid}|${user.appToken}|1")
        // two saved users: switchOrLink offers them, newest first
        AutoLoginUtil.putAutoLoginUser(AutoLoginUser(77, "t77", "Ann", LoginType.TYPE_WECHAT_LOGIN))
        call("switchOrLink")
        await { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitCall("2|true|77|t77|5")
        assertEquals(77L, UserManager.getInstance().currentUser!!.appUid)
        // one saved user, but auto-login switched off or no token: the sign-in stand-in instead
        for (token in listOf("t150", "")) {
            AutoLoginUtil.getReversedAutoLoginUsers().forEach { AutoLoginUtil.deleteAutoLoginUser(it) }
            AutoLoginUtil.putAutoLoginUser(AutoLoginUser(150, token, "Eve", LoginType.TYPE_QUICK_LOGIN))
            if (token.isEmpty()) AutoLoginUtil.enableAutoLogin() else AutoLoginUtil.disableAutoLogin()
            calls.clear()
            call("showLogin")
            awaitCall("1|true|${user.appUid}|")
        }
    }
}
