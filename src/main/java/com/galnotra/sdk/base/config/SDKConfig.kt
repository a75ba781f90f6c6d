/*
 * Holds the application context and the manifest meta-data for the rest of the SDK. init stores
 * the context, keeps the meta-data bundle and parses its keys into ConfigParmsInfo. Before init,
 * context is null, the bundle is empty, meta returns "", isForeign returns false and configParams
 * holds defaults.
 */
package com.galnotra.sdk.base.config

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.galnotra.sdk.base.model.ConfigParmsInfo

/**
 * The SDK's context and configuration. The configuration is the manifest's meta-data, read by init.
 */
object SDKConfig {
    @JvmField
    var context: Context? = null

    @JvmField
    var configParams = ConfigParmsInfo()

    private var readOnlyConfigBundle = Bundle()

    @JvmStatic
    fun init(context: Context) {
        // The application context is stored rather than the caller's, so an Activity passed in is
        // not kept after it ends.
        this.context = context.applicationContext
        // An app with no meta-data gives null here. An empty bundle is used instead, so meta still
        // answers "".
        readOnlyConfigBundle = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: Bundle()
        // The host list is split on commas, trimmed and stripped of blanks; for example, "a.com,
        // b.com," becomes [a.com, b.com], and an unset key gives an empty list.
        configParams = ConfigParmsInfo(
            appId = meta("lilith_sdk_app_id"),
            gameId = meta("lilith_sdk_game_id"),
            sdkHostList = meta("lilith_sdk_host_list").split(',').map { it.trim() }.filter { it.isNotEmpty() },
            chuangLanSecret = meta("lilith_sdk_chuanglan_secret"),
            aliYunSecret = meta("lilith_sdk_aliyun_secret"),
            googleClientId = meta("lilith_sdk_google_client_id"),
            wechatAppId = meta("lilith_sdk_wechat_app_id"),
            qqAppId = meta("lilith_sdk_qq_app_id"),
            weiboAppKey = meta("lilith_sdk_weibo_app_key"),
            weiboRedirectUrl = meta("lilith_sdk_weibo_redirect_url"),
            tiktokAppkey = meta("lilith_sdk_tiktok_app_key"),
            tiktokRedirectUri = meta("lilith_sdk_tiktok_redirect_uri"),
            lineChannelId = meta("lilith_sdk_line_channel_id")
        )
    }

    /** A meta-data value as text; aapt stores numbers and booleans with their own types. */
    @JvmStatic
    fun meta(key: String): String = readOnlyConfigBundle.get(key)?.toString() ?: ""

    fun getContext(): Context? = context

    fun getConfigParams(): ConfigParmsInfo = configParams

    fun getReadOnlyConfigBundle(): Bundle = readOnlyConfigBundle

    /**
     * Null before init, or when the stored context is not an Application.
     */
    fun getApplication(): Application? = context as? Application

    /**
     * Reads a typed boolean directly instead of going through meta, so a value stored as text
     * reads as false.
     */
    fun isForeign(): Boolean = readOnlyConfigBundle.getBoolean("lilith_sdk_is_foreign", false)

    fun getEnvId(): String = meta("lilith_sdk_env_id")
}
