package com.galnotra.sdk.base.scanlogin

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import com.galnotra.sdk.R
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.common.widget.ParkDialog

/** Scan-login: signs a QR code shown elsewhere in with a saved user. */
object ScanLoginManager {
    private const val REQUEST_CAMERA = 0x5c4

    /** Starts the QR scanner for the user once the camera may be used; asks for the camera otherwise. */
    fun checkScanPermission(activity: Activity, user: AutoLoginUser) {
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            QrScanner.start(activity, user)
        } else {
            activity.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        }
    }

    /** Whether the user is the signed-in one. */
    fun compareCurrentUser(user: AutoLoginUser) = UserManager.getInstance().currentUser?.appUid == user.appUid

    /** Asks a guest to bind the account before scanning. */
    fun showBindDialog(activity: Activity) {
        ParkDialog(activity)
            .setMessage(R.string.lilith_sdk_new_scanlogin_dialog_content_tourist_bind_tips)
            .setCancelable(true)
            .setTitle(R.string.lilith_park_sdk_uiless_common_dialog_title)
            .setDefault()
            .show()
    }
}
