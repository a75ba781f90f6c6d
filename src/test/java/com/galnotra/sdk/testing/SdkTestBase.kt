package com.galnotra.sdk.testing

import android.app.Activity
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.KVStorage
import com.galnotra.sdk.compliance.useragreement.internal.UserAgreementStateStore
import com.galnotra.stub.SdkStubServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the SDK on a fresh activity and the stand-in server on a free port, and points the SDK
 * host at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTestBase {
    protected lateinit var activity: Activity
    protected lateinit var server: SdkStubServer

    @Before
    fun startSdk() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        SDKConfig.init(activity)
        UserManager.getInstance().currentUser = null
        // Robolectric keeps objects between tests: open the consent store in this test's context
        val store = UserAgreementStateStore::class.java.getDeclaredField("storage\$delegate").apply { isAccessible = true }.get(null)
        store.javaClass.getDeclaredField("_value").apply { isAccessible = true }
            .set(store, KVStorage.getInstance(activity, "LilithSDK_UserAgreement"))
        server = SdkStubServer(0, SDKConfig.configParams.appId).start()
        SDKConfig.configParams.sdkHostList = listOf(server.url)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    protected fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        ShadowLooper.idleMainLooper()
        assertTrue("condition not met in time", condition())
    }
}
