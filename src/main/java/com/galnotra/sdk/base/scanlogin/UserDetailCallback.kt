/*
 * Handles the result of an account-info lookup for a scanned-login user by either going on to the
 * scan permission check or showing a dialog. The whole decision runs on the UI thread because it
 * may open dialogs on the given activity. On success, the permission check runs unless the config
 * switch is off and the account has no bindings. On failure, an error dialog is shown whose text
 * depends on errCode.
 */
package com.galnotra.sdk.base.scanlogin

import android.app.Activity
import com.galnotra.sdk.R
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.account.AccountInfo
import com.galnotra.sdk.base.account.AccountInfoCallback
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.common.widget.ParkDialog

class UserDetailCallback(private val activity: Activity, private val user: AutoLoginUser) : AccountInfoCallback {

  override fun onResult(success: Boolean, errCode: Int, accountInfo: AccountInfo?) {
      runOnUiThread {
          if (success) {
              val enable = SDKRuntime.getInstance().readableConfigInfo.getBoolean("lilith_sdk_switcher_pup_auth", false)
              if (enable) {
                  ScanLoginManager.checkScanPermission(activity, user)
              } else {
                  // Counts as tourist only when bindingTypes exists and is empty; a null
                  // accountInfo or null bindingTypes compares null with 0 and is treated as bound.
                  val tourist : Boolean = (accountInfo?.bindingTypes?.size == 0)
                  if (tourist) {
                      // A tourist who matches the current user is offered binding; any other
                      // tourist only gets an informational dialog.
                      if(ScanLoginManager.compareCurrentUser(user)) {
                          ScanLoginManager.showBindDialog(activity)
                      } else {
                          ParkDialog(activity)
                              .setMessage(R.string.lilith_sdk_new_scanlogin_dialog_content_tourist_skip_tips)
                              .setCancelable(true)
                              .setTitle(R.string.lilith_park_sdk_uiless_common_dialog_title)
                              .setDefault()
                              .show()
                      }
                  } else {
                      ScanLoginManager.checkScanPermission(activity, user)
                  }
              }
          } else {
              val message: String? = when (errCode) {
                  11006 -> SDKConfig.getContext()?.resources?.getString(R.string.lilith_sdk_account_banned)
                  1001 -> SDKConfig.getContext()?.resources?.getString(R.string.lilith_sdk_request_param_error)
                  11030 -> SDKConfig.getContext()?.resources?.getString(R.string.lilith_sdk_account_delete)
                  11404 -> SDKConfig.getContext()?.resources?.getString(R.string.lilith_sdk_account_token_invalid)
                  else -> {
                      "${SDKConfig.getContext()?.resources?.getString(R.string.lilith_sdk_server_internal_error)}(${errCode})"
                  }
              }

              ParkDialog(activity)
                  .setMessage(message)
                  .setCancelable(true)
                  .setTitle(R.string.lilith_park_sdk_uiless_common_dialog_title)
                  .setDefault()
                  .show()
          }
      }
  }
}
