/*
 * Decides which login methods can run and builds the strategy object for one. Strategy classes are
 * registered per LoginType into a static map, either directly or by class name. getLoginStrategy
 * then requires the type to be enabled (isLoginEnabled), to have its required config present
 * (isLoginParamsValid) and to be registered before handing the class to
 * BaseLoginStrategy.createStrategy. Both checks read SDKConfig's read-only bundle or parsed config
 * parameters, and LoginOrderManager's order list, when it exists, takes precedence over the
 * per-type switch keys.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginDependencyManager {
    private static final String TAG = "LoginDependencyManager";

    private static final LoginDependencyManager INSTANCE = new LoginDependencyManager();
    /**
     * Static and shared through the single instance; a second put for the same LoginType replaces
     * the earlier class. It holds raw Class values, which is why readers re-check the
     * BaseLoginStrategy supertype.
     */
    private static final Map<LoginType, Class> mLoginMap = new HashMap<>();

    /**
     * Per-type boolean switch keys, consulted only when no login order list exists; a type absent
     * here, such as TYPE_LINE_LOGIN, can then never be enabled.
     */
    private static final Map<LoginType, String> loginTypeSwitchKeys;

    static {
        loginTypeSwitchKeys = new HashMap<>();
        loginTypeSwitchKeys.put(LoginType.TYPE_QUICK_LOGIN, "lilith_sdk_switcher_login_quick");
        loginTypeSwitchKeys.put(LoginType.TYPE_LILITH_LOGIN, "lilith_sdk_switcher_login_lilith");
        loginTypeSwitchKeys.put(LoginType.TYPE_FACEBOOK_LOGIN, "lilith_sdk_switcher_login_fb");
        loginTypeSwitchKeys.put(LoginType.TYPE_TIKTOK_LOGIN, "lilith_sdk_switcher_login_tiktok");
        loginTypeSwitchKeys.put(LoginType.TYPE_GOOGLE_LOGIN, "lilith_sdk_switcher_login_google");
        loginTypeSwitchKeys.put(LoginType.TYPE_WECHAT_LOGIN, "lilith_sdk_switcher_login_wechat");
        loginTypeSwitchKeys.put(LoginType.TYPE_QQ_LOGIN, "lilith_sdk_switcher_login_qq");
        loginTypeSwitchKeys.put(LoginType.TYPE_AUTO_LOGIN, "lilith_sdk_switcher_login_auto");
        loginTypeSwitchKeys.put(LoginType.TYPE_TWITTER_LOGIN, "lilith_sdk_switcher_login_twitter");
        loginTypeSwitchKeys.put(LoginType.TYPE_WEIBO_LOGIN, "lilith_sdk_switcher_login_weibo");
        loginTypeSwitchKeys.put(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN,
                "lilith_sdk_switcher_login_google_play_games_services");
        loginTypeSwitchKeys.put(LoginType.TYPE_STEAM_LOGIN, "lilith_sdk_switcher_login_steam");
    }

    public static LoginDependencyManager getInstance() {
        return INSTANCE;
    }

    private LoginDependencyManager() {
    }


    /**
     * Resolves the class by name and delegates to the Class overload; a class missing from the
     * classpath is only logged at debug level, so the registration silently does nothing.
     */
    public final void put(LoginType type, String className) {
        try {
            Class clz = Class.forName(className);
            put(type, clz);
        } catch (ClassNotFoundException ex) {
            LLog.d(TAG, "there is no " + className);
        }
    }

    /**
     * Ignores null arguments and any class not extending BaseLoginStrategy; the runtime check
     * matters because the String overload passes an unchecked raw Class.
     */
    public final void put(LoginType type, Class<? extends BaseLoginStrategy> clz) {
        if (type == null || clz == null) return;
        if (!BaseLoginStrategy.class.isAssignableFrom(clz)) return;
        mLoginMap.put(type, clz);
    }

    /**
     * Returns null rather than throwing for every failure: null activity or type, a disabled type,
     * missing config parameters, or no registered class, so callers must handle null.
     */
    public final BaseLoginStrategy getLoginStrategy(Activity activity, LoginType loginType, BaseLoginStrategy.PreLoginListener listener) {
        if (activity == null || loginType == null) return null;
        if (!isLoginValid(loginType)) return null;
        Class clz = mLoginMap.get(loginType);
        if (clz == null) return null;
        if (!BaseLoginStrategy.class.isAssignableFrom(clz)) return null;
        return BaseLoginStrategy.createStrategy(activity, loginType, clz, listener);
    }

    public boolean isLoginValid(LoginType loginType) {
        return isLoginEnabled(loginType) && isLoginParamsValid(loginType);
    }

    /**
     * loginType must be non-null, since switching on a null enum throws NullPointerException.
     * Types without a case, such as quick, auto or mobile login, need no parameters and pass.
     */
    public boolean isLoginParamsValid(LoginType loginType) {
        Bundle readOnlyConfigBundle = SDKConfig.INSTANCE.getReadOnlyConfigBundle();
        ConfigParmsInfo configParmsInfo = SDKConfig.INSTANCE.getConfigParams();
        switch (loginType) {
            case TYPE_FACEBOOK_LOGIN:
                if (readOnlyConfigBundle.containsKey("com.facebook.sdk.ApplicationId")) {
                    return true;
                } else {
                    return false;
                }
            // Unlike the games-services case below, this one needs the services version key in the
            // bundle as well as a client id.
            case TYPE_GOOGLE_LOGIN:
                if (readOnlyConfigBundle.containsKey("com.google.android.gms.version")
                        && checkParam(configParmsInfo.getGoogleClientId())) {
                    return true;
                } else {
                    return false;
                }
            case TYPE_WECHAT_LOGIN:
                if (checkParam(configParmsInfo.getWechatAppId())) {
                    return true;
                } else {
                    return false;
                }
            case TYPE_QQ_LOGIN:
                if (checkParam(configParmsInfo.getQqAppId())) {
                    return true;
                } else {
                    return false;
                }
            case TYPE_WEIBO_LOGIN:
                if (checkParam(configParmsInfo.getWeiboAppKey())
                        && checkParam(configParmsInfo.getWeiboRedirectUrl())) {
                    return true;
                } else {
                    return false;
                }
            case TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN:
                if (checkParam(configParmsInfo.getGoogleClientId())) {
                    return true;
                } else {
                    return false;
                }
            case TYPE_TIKTOK_LOGIN:
                if (checkParam(configParmsInfo.getTiktokAppkey())
                        && checkParam(configParmsInfo.getTiktokRedirectUri())) {
                    return true;
                } else {
                    return false;
                }
            case TYPE_LINE_LOGIN:
                if (checkParam(configParmsInfo.getLineChannelId())) {
                    return true;
                } else {
                    return false;
                }
            default:
                return true;
        }
    }

    public boolean isLoginEnabled(LoginType loginType) {
        //邮件和短信登录方式在此处作单独处理
        if (loginType == LoginType.TYPE_MOBILE_LOGIN || loginType == LoginType.TYPE_EMAIL_LOGIN) {
            return true;
        }
        // When an order list exists it alone decides, matched by the type's integer code, and the
        // switch keys are not consulted.
        List<Integer> orderedLoginTypeList = LoginOrderManager.getLoginOrderListOrNull();
        if (orderedLoginTypeList != null) {

            return orderedLoginTypeList.contains(loginType.getLoginType());
        } else {
            String loginTypeSwitchKey = loginTypeSwitchKeys.get(loginType);
            if (loginTypeSwitchKey == null) {
                return false;
            }
            // A key missing from the bundle reads as false, so a type stays disabled unless its
            // switch is explicitly on.
            return SDKConfig.INSTANCE.getReadOnlyConfigBundle().getBoolean(loginTypeSwitchKey, false);
        }
    }

    /**
     * Checks registration only; unlike getLoginStrategy it ignores config switches and parameters.
     */
    public boolean isModuleValid(LoginType loginType) {
        Class clz = mLoginMap.get(loginType);
        return clz != null && BaseLoginStrategy.class.isAssignableFrom(clz);
    }


    /**
     * True only for a non-null, non-empty string; whitespace-only values still pass.
     */
    private boolean checkParam(String param) {
        boolean result = false;
        if (TextUtils.isEmpty(param)) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }
}
