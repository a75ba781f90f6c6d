/*
 * Publishes app-token events to the public observer hub. The current-user variant looks up the
 * signed-in user and reuses the refresh path, which drops a bad uid or token.
 */
package com.galnotra.sdk.account.notification

import com.galnotra.sdk.account.AccountServiceFactory
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.util.LLog
import kotlin.jvm.JvmStatic

object AccountNotification {

  private const val TAG = "AccountNotification"

  @JvmStatic
  fun notifyAppTokenInvalid() {
    Observables.getPublic().notifyObservers(59)
  }

  @JvmStatic
  fun notifyAppTokenRefreshed(appUid: Long, appToken: String?, scene: Int) {
    // A uid of 0 or below, or a null or empty token, drops the refresh silently, with no log.
    if (appUid > 0 && !appToken.isNullOrEmpty()) {
      Observables.getPublic().notifyObservers(60, SDKConfig.configParams.appId, appUid, appToken, scene)
    }
  }

  @JvmStatic
  fun notifyCurrentUserAppTokenRefreshed(scene: Int) {
    val currentUser = AccountServiceFactory.getInstance().getCurrentUser()
    if (currentUser == null) {
      LLog.w(TAG, "notifyAppTokenRefreshed: current user is null")
      return
    }

    notifyAppTokenRefreshed(currentUser.appUid, currentUser.appToken, scene)
  }

}
