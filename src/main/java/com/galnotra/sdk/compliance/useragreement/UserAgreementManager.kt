/*
 * Shows a dialog per consent kind and stores each answer by kind id and version in
 * UserAgreementStateStore before passing it to the callback.
 */
package com.galnotra.sdk.compliance.useragreement

import android.app.Activity
import android.app.AlertDialog
import com.galnotra.sdk.R
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.compliance.useragreement.internal.UserAgreementStateStore

/**
 * Asks consent to the privacy policy and the user agreement until the current version (meta-data
 * lilith_sdk_agreement_version, default 1) is accepted, and records each answer.
 */
object UserAgreementManager {
    fun interface Callback {
        fun onResult(accepted: Boolean)
    }

    @JvmStatic
    fun showPrivacyFirstLaunch(activity: Activity, callback: Callback) =
        ask(activity, "privacy", R.string.lilith_sdk_privacy_title, callback)

    @JvmStatic
    fun startProtocolViewV2Confirm(activity: Activity, callback: Callback) =
        ask(activity, "user_agreement", R.string.lilith_sdk_agreement_title, callback)

    private fun ask(activity: Activity, id: String, title: Int, callback: Callback) {
        // Missing or non-numeric meta-data gives version 1; acceptance is looked up by id and
        // version together.
        val version = SDKConfig.meta("lilith_sdk_agreement_version").toLongOrNull() ?: 1L
        // A recorded acceptance answers true at once on the calling thread, with no dialog.
        if (UserAgreementStateStore.didUserAccept(id, version)) return callback.onResult(true)
        // Records agree and disagree alike, then answers the callback.
        val answer = { accepted: Boolean ->
            UserAgreementStateStore.setUserAccepted(id, version, accepted)
            callback.onResult(accepted)
        }
        // The dialog is built on the main thread, so button callbacks also run there.
        runOnUiThread {
            // Not cancelable, so back or an outside touch can't close it without an answer.
            AlertDialog.Builder(activity).setTitle(title).setMessage(R.string.lilith_sdk_agreement_message)
                .setCancelable(false).setPositiveButton(R.string.lilith_sdk_agree) { _, _ -> answer(true) }
                .setNegativeButton(R.string.lilith_sdk_disagree) { _, _ -> answer(false) }.show()
        }
    }
}
