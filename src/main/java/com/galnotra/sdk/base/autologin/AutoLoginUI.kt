/*
 * Builds the auto-login UI: a chooser dialog over stored auto-login users, and the icon and
 * nickname shown for one user. The dialog is shown only when more than one user is stored. With
 * fewer users, or on any exception, the listener's onFail runs and null is returned. Nickname
 * logic runs from getFinalName to getDefaultName, which picks a per-login-type string resource or
 * a region-dependent fallback. Icon choice maps each login type to a drawable and uses a default
 * for unknown types.
 */
package com.galnotra.sdk.base.autologin

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.galnotra.sdk.R
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.LoginType.*
import com.galnotra.sdk.common.util.LLog

object AutoLoginUI {

  private const val TAG = "AutoLoginUI"

  /**
   * 显示账号选择弹窗
   */
  fun showAutoLoginDialog(
    activity: Activity,
    title: String,
    canClose: Boolean,
    listener: AutoLoginUtil.onAutoLoginResultListener
  ): ParkSelectedAutoLoginDialog? {
    // 展示自动登录选择弹窗
    try {

      val autoLoginUsers = AutoLoginUtil.getReversedAutoLoginUsers()
      // A size of 1 or 0 skips the dialog; for example, one stored user gives onFail and a null
      // return, the same result as an exception.
      return if (autoLoginUsers.size > 1) {
        // The negative button always routes to shouldLogin, while the positive button's callback
        // receives the chosen user, which may be null.
        ParkSelectedAutoLoginDialog(activity, autoLoginUsers)
          .setTitle(title)
          .setCancelable(false)
          .setClosable(canClose)
          .setNegativeBtn(activity.getString(R.string.lilith_sdk_sp_uiless_switch_or_link_switch_content)) { listener.shouldLogin() }
          .setPositiveBtn(activity.getString(R.string.lilith_sdk_new_login)) {
            // A null or empty selection is handled like the negative button and falls back to
            // shouldLogin instead of onSuccess.
            if (it == null || it.isEmpty()) {
              LLog.d(TAG, "showAutoLoginDialog: autoLoginUser nullOrEmpty")
              listener.shouldLogin()
            } else {
              listener.onSuccess(it)
            }
          }
          .show()
      } else {
        LLog.d(TAG, "showAutoLoginDialog: autoLoginUsers <= 1")
        listener.onFail()
        null
      }
    } catch (e: Exception) {
      // Any exception is logged at debug level only and reported through onFail, so the caller
      // sees the same outcome as having too few users.
      LLog.d(TAG, "showAutoLoginDialog: fail $e")
      listener.onFail()
      return null
    }
  }

  /**
   * Without a context it returns the raw name, or empty for null, even when the name is blank.
   * With a context, a null or blank name such as "  " is replaced by getDefaultName for the login
   * type.
   */
  fun getFinalName(context: Context?, name: String?, loginType: LoginType?): String {
    if (context == null) {
      return name ?: ""
    }
    if (name.isNullOrBlank()) {
      return getDefaultName(context, loginType)
    }
    return name
  }

  /**
   * Returns an empty string when context is null. Otherwise it returns a per-type nickname
   * resource, a fixed literal for Google Play Games, or, for any other type including null, a
   * generic player word chosen by SDKConfig.isForeign.
   */
  fun getDefaultName(context: Context?, loginType: LoginType?): String {
    if (context == null) {
      return ""
    }
    val defaultName = when (loginType) {
      TYPE_QQ_LOGIN -> context.resources.getString(R.string.lilith_sdk_auto_login_qq_nick_name)
      TYPE_WECHAT_LOGIN -> context.resources.getString(R.string.lilith_sdk_auto_login_wechat_nick_name)
      TYPE_WEIBO_LOGIN -> context.resources.getString(R.string.lilith_sdk_auto_login_weibo_nick_name)
      TYPE_GOOGLE_LOGIN -> context.resources.getString(R.string.lilith_sdk_auto_login_google_nick_name)
      TYPE_FACEBOOK_LOGIN -> context.resources.getString(R.string.lilith_sdk_auto_login_facebook_nick_name)
      TYPE_STEAM_LOGIN -> context.resources.getString(R.string.lilith_sdk_auto_login_steam_nick_name)
      TYPE_TWITTER_LOGIN -> context.resources.getString(R.string.lilith_sdk_auto_login_twitter_nick_name)
      TYPE_TIKTOK_LOGIN -> context.resources.getString(R.string.lilith_sdk_auto_login_tiktok_nick_name)
      TYPE_LINE_LOGIN -> context.resources.getString(R.string.lilith_sdk_auto_login_line_nick_name)
      // This type uses a literal name instead of a string resource, so it is the same in every
      // locale.
      TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN -> "Google Play Games"
      else -> {
        if (SDKConfig.isForeign()) {
          "Player"
        } else {
          "玩家"
        }
      }
    }
    return defaultName
  }

  /**
   * 统一处理自动登录头像名字逻辑
   */
  fun refreshAutoLoginIconAndName(
    context: Context?,
    ivIcon: ImageView?,
    tvName: TextView?,
    autoLoginUser: AutoLoginUser?
  ) {
    // Nothing is changed when context or user is missing, while each null view is tolerated on its
    // own through the safe calls below.
    if (context == null || autoLoginUser == null) {
      return
    }

    // 设置头像
    when (autoLoginUser.loginType) {
      // Every login type not listed, and a null type, falls to the else branch with the unknown
      // icon; TYPE_LILITH_LOGIN and TYPE_EMAIL_LOGIN share one icon.
      TYPE_QQ_LOGIN -> {
        ivIcon?.setImageDrawable(
          ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.lilith_sdk_auto_login_qq,
            null
          )
        )
      }
      TYPE_WECHAT_LOGIN -> {
        ivIcon?.setImageDrawable(
          ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.lilith_sdk_auto_login_wechat,
            null
          )
        )
      }
      TYPE_WEIBO_LOGIN -> {
        ivIcon?.setImageDrawable(
          ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.lilith_sdk_auto_login_weibo,
            null
          )
        )
      }
      TYPE_LILITH_LOGIN, TYPE_EMAIL_LOGIN -> {
        ivIcon?.setImageDrawable(
          ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.lilith_sdk_auto_login_email,
            null
          )
        )
      }
      // Mobile, email, TYPE_LILITH_LOGIN and TYPE_QUICK_LOGIN have icons here but no nickname
      // resource in getDefaultName, so a blank name for them becomes the generic player word.
      TYPE_MOBILE_LOGIN -> {
        ivIcon?.setImageDrawable(
          ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.lilith_sdk_auto_login_mobile,
            null
          )
        )
      }
      TYPE_GOOGLE_LOGIN -> {
        ivIcon?.setImageDrawable(
          ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.lilith_sdk_sp_uiless_new_use_google,
            null
          )
        )
      }
      TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN -> {
        ivIcon?.setImageDrawable(
          ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.lilith_sdk_sp_uiless_google_play_games,
            null
          )
        )
      }
      TYPE_FACEBOOK_LOGIN -> {
        ivIcon?.setImageDrawable(
          ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.lilith_sdk_sp_uiless_new_use_facebook,
            null
          )
        )
      }
      TYPE_STEAM_LOGIN -> {
        ivIcon?.setImageDrawable(
          ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.lilith_sdk_sp_uiless_icon_steam,
            null
          )
        )
      }
      TYPE_TWITTER_LOGIN -> {
        ivIcon?.setImageDrawable(
          ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.lilith_sdk_sp_uiless_icon_twitter,
            null
          )
        )
      }
      TYPE_TIKTOK_LOGIN -> {
        ivIcon?.setImageDrawable(
          ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.lilith_sdk_sp_uiless_new_use_tiktok,
            null
          )
        )
      }
      TYPE_LINE_LOGIN -> {
        ivIcon?.setImageDrawable(
          ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.lilith_sdk_sp_uiless_new_use_line,
            null
          )
        )
      }
      TYPE_QUICK_LOGIN -> {
        ivIcon?.setImageDrawable(
          ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.lilith_sdk_sp_uiless_visitor,
            null
          )
        )
      }
      else -> {
        ivIcon?.setImageDrawable(
          ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.lilith_sdk_auto_login_unknown,
            null
          )
        )
      }
    }

    // 设置昵称
    tvName?.text = getFinalName(context, autoLoginUser.name, autoLoginUser.loginType)
  }

}
