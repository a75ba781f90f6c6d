/*
 * STAND-IN for the sign-in UI and its guest (quick) login server: signs the device in as its
 * guest account, uid from device id and package, with a fresh token.
 */
package com.galnotra.sdk.base.strategy.login.quick;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class QuickLoginStrategy extends BaseLoginStrategy {
    public QuickLoginStrategy(Activity activity, LoginType loginType, PreLoginListener listener) {
        super(activity, loginType, listener);
    }

    @Override
    public void startActionReAuth(int action, Bundle extras) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) + activity.getPackageName();
        long uid = (device.hashCode() & 0x7fffffffL) + 1;
        Map<String, String> info = new HashMap<>();
        info.put("app_uid", "" + uid);
        info.put("app_token", UUID.randomUUID().toString());
        info.put("name", "Guest " + uid % 10000);
        setLoginInfo(info);
        listener.onPreLoginFinish(loginType, true, 0, info);
    }
}
