/* STAND-INS for the outside services the game bridge calls; each answers from its input and state. */
package com.solravik.igame.stub;

import android.content.Context;
import android.net.Uri;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.File;
import java.net.InetAddress;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Outside {
    static String id(String seed) { return UUID.nameUUIDFromBytes(seed.getBytes()).toString(); }

    /** Firebase Cloud Messaging: the token follows from package and app id. */
    public static class FirebaseMessaging {
        public static String getToken(String packageName, String appId) { return id(packageName + "/" + appId); }
    }

    /** The store's billing: nothing is ever paid through it, so no unhandled purchase exists. */
    public static class Billing {
        public static JSONArray queryUnhandledPurchases(long appUid) { return new JSONArray(); }
    }

    /** The customer-service app: the page it would open, null before set up. */
    public static class CustomerService {
        public static String appId;
        public static boolean debug;

        public static String open(long appUid, String exInfo) {
            return appId == null ? null : "cs://" + appId + "?uid=" + appUid + "&debug=" + debug + "&ex=" + Uri.encode(exInfo);
        }
    }

    /** The WeChat open SDK: 0 sent, -5 bad arguments, -3 WeChat not on the device. */
    public static class WeChat {
        public static int launchMiniProgram(Context context, String appId, String userName) {
            return appId.isEmpty() || userName.isEmpty() ? -5 : context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm") == null ? -3 : 0;
        }
    }

    /** The third-party accounts' user info: none for a guest; an open id from uid and type. */
    public static class ThirdPartyAccounts {
        public static String profile(long appUid, LoginType type, String name) throws Exception {
            return type == null || type == LoginType.TYPE_QUICK_LOGIN ? null
                    : new JSONObject().put("platform", type.name()).put("open_id", id(appUid + type.name())).put("nick_name", name).toString();
        }
    }

    /** The network-diagnosis SDK: resolves the input host on this device, once a project is set. */
    public static class NetworkDiagnosis {
        public static String project, policyDomain = "";
        public static boolean multiplePorts;

        public static String call(String host) {
            try {
                if (project == null) throw new IllegalStateException("not initialized");
                return new JSONObject().put("project", project).put("policy_domain", policyDomain).put("multiple_ports", multiplePorts)
                        .put("address", InetAddress.getByName(host).getHostAddress()).toString();
            } catch (Exception e) {
                return JSONObject.quote("" + e.getMessage());
            }
        }
    }

    /** The forum SDK: states go to the listener; showing needs a login. */
    public static class Forum {
        public interface Listener {
            void onState(String state, String detail);
        }

        public static Listener listener;
        static String user;

        public static void login(String envId, String appUid) { user = envId + "/" + appUid; }

        public static void show(String url, boolean vertical) {
            if (listener != null) listener.onState(user == null ? "error" : "shown", user == null ? "not logged in" : url + "#" + user + "/" + vertical);
        }

        public static void hide() { if (listener != null) listener.onState("hidden", ""); }
    }

    /** The share SDK: params (JSON) must hold what the type needs. */
    public static class Share {
        public static boolean share(String type, String params) {
            try {
                JSONObject p = new JSONObject(params);
                return type.equals("text") ? !p.getString("text").isEmpty() : type.equals("link") ? p.getString("url").startsWith("http")
                        : type.equals("image") && new File(p.getString("image")).isFile();
            } catch (Exception e) {
                return false;
            }
        }
    }

    /** The anti-cheat SDK behind tools.YidunSafe: tokens from product, role info and a counter. */
    public static class AntiCheat {
        static String productId, roleInfo = "";
        static int tokens;

        /** 0, or 1 without a product id. */
        public static int init(String product) {
            productId = product.isEmpty() ? null : product;
            return productId == null ? 1 : 0;
        }

        public static void setRoleInfo(String info, String version) { roleInfo = info + version; }

        public static synchronized String getToken(int timeoutMs) {
            return productId == null ? "" : id(productId + roleInfo + tokens++);
        }

        public static String ioctl(String config) { return productId == null ? "" : productId + ":" + config; }
    }
}
