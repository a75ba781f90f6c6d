/*
 * Models the console configuration as nested holders whose fields are all nullable, so an absent
 * section or value stays null.
 */
package com.galnotra.sdk.core.bean

/** The parkway (console) configuration of the app; login and pay switches are 1 when on. */
class ParkWayInfo(
    var appInfo: AppInfo? = null, var packInfo: PackInfo? = null, var featureSwitch: FeatureSwitch? = null,
    var qq: Qq? = null, var wechat: Wechat? = null, var weibo: Weibo? = null, var google: Google? = null,
    var oaid: Oaid? = null
) {
    class AppInfo(var appId: String? = null, var gameId: String? = null)
    class PackInfo(var packName: String? = null)
    /**
     * Each switch is a nullable Int, so one that is not given reads as null rather than 0.
     */
    class FeatureSwitch(
        var loginQq: Int? = null, var loginWechat: Int? = null, var loginWeibo: Int? = null, var pWechat: Int? = null,
        var loginGoogle: Int? = null, var loginGooglePlayGamesServices: Int? = null
    )
    class Qq(var qqAppId: String? = null)
    class Wechat(var appId: String? = null)
    class Weibo(var appKey: String? = null)
    class Google(var clientId: String? = null)
    class Oaid(var cert: String? = null)
}
