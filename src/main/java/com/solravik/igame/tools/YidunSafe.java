/*
 * Stores the anti-cheat init result as text for later checks, and forwards role info, token
 * requests and ioctl calls to the AntiCheat stub.
 */
package com.solravik.igame.tools;

import com.galnotra.sdk.base.manager.ThreadManager;
import com.solravik.igame.IJavaInterface;
import com.solravik.igame.platform.Platform;
import com.solravik.igame.stub.Outside.AntiCheat;

/** Our wrapper of the anti-cheat SDK; Platform.init starts it with the app id. */
public class YidunSafe {
    private static volatile String sInitMsg;

    public static void init(String productId) { sInitMsg = "init code " + AntiCheat.init(productId); }

    /**
     * Gives "true" only when init ran and returned 0; before init the message is null and this
     * gives "false".
     */
    public static String isInit() { return "" + "init code 0".equals(sInitMsg); }

    public static String getInitMsg() { return sInitMsg == null ? "not started" : sInitMsg; }

    public static void setRoleInfo(String roleInfo, String appVersion) { AntiCheat.setRoleInfo(roleInfo, appVersion); }

    /** The token goes to native (Platform.EVENT_YIDUN_TOKEN). */
    public static void getTokenAsync(int timeoutMs) {
        // The token is fetched on the short-task executor, so the caller returns at once.
        ThreadManager.getInstance().getShortTaskExecutor().execute(() ->
                IJavaInterface.nativeMsgCallback(Platform.EVENT_YIDUN_TOKEN, AntiCheat.getToken(timeoutMs)));
    }

    public static String ioctl(String config) { return AntiCheat.ioctl(config); }
}
