/*
 * Base of the pluggable sign-in methods: createStrategy builds a subclass reflectively from its
 * class, and each subclass implements startActionReAuth and reports back through PreLoginListener.
 * Each instance keeps the activity, login type and listener given at construction, plus a
 * login-info map that starts empty and can be replaced.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

/** A way to sign in. Subclasses keep the 3-argument constructor, which createStrategy calls. */
public abstract class BaseLoginStrategy {
    private static final String TAG = "BaseLoginStrategy";

    public interface PreLoginListener {
        /** loginInfo: the strategy's login info plus what the auth gave; a sign-in gives "app_uid", "app_token", "name". */
        void onPreLoginFinish(LoginType loginType, boolean success, int errCode, Map<String, String> loginInfo);
    }

    protected final Activity activity;
    protected final LoginType loginType;
    protected final PreLoginListener listener;
    private Map<String, String> loginInfo = new HashMap<>();

    protected BaseLoginStrategy(Activity activity, LoginType loginType, PreLoginListener listener) {
        this.activity = activity;
        this.loginType = loginType;
        this.listener = listener;
    }

    public static BaseLoginStrategy createStrategy(Activity activity, LoginType type, Class clz, PreLoginListener listener) {
        try {
            // getDeclaredConstructor matches these exact parameter types, so a subclass with any
            // other constructor signature ends in the catch; setAccessible lets a protected or
            // private constructor be called.
            java.lang.reflect.Constructor<?> c = clz.getDeclaredConstructor(Activity.class, LoginType.class, PreLoginListener.class);
            c.setAccessible(true);
            return (BaseLoginStrategy) c.newInstance(activity, type, listener);
        } catch (Exception e) {
            LLog.w(TAG, "createStrategy " + clz + " failed: " + e);
            return null;
        }
    }

    /**
     * Stores the given map itself, not a copy, so later changes to it show through getLoginInfo; a
     * null argument is stored as null.
     */
    public void setLoginInfo(Map<String, String> info) {
        loginInfo = info;
    }

    public Map<String, String> getLoginInfo() {
        return loginInfo;
    }

    public abstract void startActionReAuth(int action, Bundle extras);
}
