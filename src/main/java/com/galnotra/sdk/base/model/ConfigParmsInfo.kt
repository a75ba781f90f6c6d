/*
 * Holds the app's SDK settings: its ids, the SDK host list and per-platform keys and redirect
 * values, each defaulting to an empty string or list rather than null.
 */
package com.galnotra.sdk.base.model

data class ConfigParmsInfo(
    var appId: String = "",
    var gameId: String = "",
    var sdkHostList: List<String> = emptyList(),
    var chuangLanSecret: String = "",
    var aliYunSecret: String = "",
    var googleClientId: String = "",
    var wechatAppId: String = "",
    var qqAppId: String = "",
    var weiboAppKey: String = "",
    var weiboRedirectUrl: String = "",
    var tiktokAppkey: String = "",
    var tiktokRedirectUri: String = "",
    var lineChannelId: String = ""
)
