package com.galnotra.sdk.account.interfaces.account

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.account.login.mno.MnoLoginManager
import com.galnotra.sdk.core.async.AsyncCall

enum class Vendor { CHUANG_LAN, ALI_YUN }

/** A carrier one-key sign-in service. */
interface OneKeyLoginAuthService {
    /** Starts the carrier SDK with the secret; on success the service becomes the manager's currentManager. */
    fun initServiceCall(context: Context, secret: String, manager: MnoLoginManager): AsyncCall<Unit, Unit>

    fun vendor(): Vendor

    /** Whether a one-key sign-in can run on this device now. */
    fun isAvailable(): Boolean

    /** Fetches the sign-in ahead, for the next timeout seconds. */
    fun accelerate(timeout: Int)

    /** The carrier's one-time sign-in token. */
    fun tokenCall(activity: Activity): AsyncCall<String, Unit>

    fun interface Factory {
        /** The service for the provider, or null to load its authManagerClassName. */
        fun create(provider: MnoLoginManager.Provider): OneKeyLoginAuthService?
    }
}
