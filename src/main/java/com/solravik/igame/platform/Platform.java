/*
 * Connects native code to the SDK. init stores the Activity and Application, reads config and
 * manifest values, and starts the login, anti-cheat and reporting helpers. It also registers a
 * token observer and a broadcast receiver; most other methods read what init stored, so it must
 * run first. Answers to native go through nativeMsgCallback with an event number from the table
 * and string arguments. Sign-in shows the saved-user dialog on the main thread and falls back to
 * the quick-login strategy. On success it makes the user current and saves it for auto login.
 */
package com.solravik.igame.platform;

import static com.solravik.igame.IJavaInterface.nativeMsgCallback;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.content.res.*;
import android.net.*;
import android.os.*;
import android.os.Process;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.account.login.mno.MnoLoginManager;
import com.galnotra.sdk.base.autologin.AutoLoginUI;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.js.SDKWebView;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.report.ReporterCenter;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.LoginDependencyManager;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.compliance.useragreement.UserAgreementManager;
import com.galnotra.sdk.gamekit.gamedata.GameUserInfoManager;
import com.galnotra.sdk.gamekit.mobilescore.MobileScoreHandler;
import com.galnotra.sdk.gamekit.mobilescore.MobileScoreManager;
import com.galnotra.sdk.report.LLHReport;
import com.google.gson.Gson;
import com.solravik.igame.IGameHelper;
import com.solravik.igame.JavaInterface;
import com.solravik.igame.stub.Outside;
import com.solravik.igame.stub.Outside.CustomerService;
import com.solravik.igame.stub.Outside.NetworkDiagnosis;
import com.solravik.igame.tools.PreferencesUtil;
import com.solravik.igame.tools.YidunSafe;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/** The game side of the SDK: init(Activity) starts it; IJavaInterface calls it; answers go to native as events. */
public class Platform {
    // Native events. Strings: login/switch "true", uid, token, login type | "false", error; download "true", path |
    // "false", error; progress percent, MiB, downloading; SDK broadcasts keep their type: success, err_code, data JSON.
    public static final int EVENT_LOGIN = 1, EVENT_SWITCH_OR_LINK = 2, EVENT_PRIVACY = 3, EVENT_PROTOCOL = 4,
            EVENT_UNHANDLED_PURCHASE = 5, EVENT_THIRD_PART_USER_INFO = 6, EVENT_YIDUN_TOKEN = 7, EVENT_DOWNLOAD_PROGRESS = 8,
            EVENT_DOWNLOAD_RESULT = 9, EVENT_NETWORK_DIAGNOSIS = 10, EVENT_CUSTOMER_SERVICE = 11, EVENT_FORUM = 12,
            EVENT_SHARE = 13, EVENT_WECHAT_MINI_PROGRAM = 14, EVENT_MOBILE_SCORE = MobileScoreHandler.EVENT,
            EVENT_SAVE_CUSTOM_DATA = 52, EVENT_LOAD_CUSTOM_DATA = 53, EVENT_DELETE_CUSTOM_DATA = 54,
            EVENT_TOKEN_INVALID = 59, EVENT_TOKEN_REFRESHED = 60;

    private static final Platform INSTANCE = new Platform();

    /**
     * Set last in init, so it stays false if any earlier step throws.
     */
    public boolean mSdkInited;
    /**
     * These start as empty strings, so they are never null before init; mVersionName stays empty
     * when the package lookup fails.
     */
    public String mFCMToken = "", mPackageName = "", mVersionName = "", mPlatformName = "", mFormalEnvID = "", mForumEnvID = "";
    private Activity mActivity;
    private Application mApplication;

    private final BaseObserver mObserver = new BaseObserver() {
        @Override
        public void update(int event, Object[] args) {
            // Only the two token events go on. The refreshed one sends its four args as strings,
            // which the test shows as app id, uid, token and the notifier's last argument.
            if (event == EVENT_TOKEN_INVALID) nativeMsgCallback(event);
            if (event == EVENT_TOKEN_REFRESHED) nativeMsgCallback(event, "" + args[0], "" + args[1], "" + args[2], "" + args[3]);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mobile score results carry their data under mobile_score and others under
            // custom_data_map; a missing extra sends an empty string instead of JSON.
            Serializable data = intent.getSerializableExtra(intent.hasExtra("mobile_score") ? "mobile_score" : "custom_data_map");
            // A broadcast without these extras arrives as event 0, with success false and error
            // code 0.
            nativeMsgCallback(intent.getIntExtra("type", 0), "" + intent.getBooleanExtra("success", false),
                    "" + intent.getIntExtra("err_code", 0), data == null ? "" : new Gson().toJson(data));
        }
    };

    public static Platform getInstance() { return INSTANCE; }

    public void init(Activity activity) {
        mActivity = activity;
        mApplication = activity.getApplication();
        mPackageName = activity.getPackageName();
        try {
            mVersionName = activity.getPackageManager().getPackageInfo(mPackageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Must come before the configParams and meta reads below.
        SDKConfig.init(activity);
        String appId = SDKConfig.configParams.getAppId();
        mPlatformName = SDKConfig.meta("lilith_sdk_platform_name");
        mFormalEnvID = SDKConfig.meta("lilith_sdk_env_id");
        mForumEnvID = SDKConfig.meta("lilith_sdk_forum_env_id");
        ReporterCenter.getInstance().init(activity);
        MnoLoginManager.getInstance().registerProviders(SDKConfig.configParams);
        // Providers are registered before initialization, the same order the test's mno helper
        // uses.
        MnoLoginManager.getInstance().initAsync(activity);
        // signIn builds its fallback strategy for TYPE_QUICK_LOGIN from this registration.
        LoginDependencyManager.getInstance().put(LoginType.TYPE_QUICK_LOGIN, "com.galnotra.sdk.base.strategy.login.quick.QuickLoginStrategy");
        YidunSafe.init(appId);
        // Fetched only when the manifest flag parses as true; otherwise mFCMToken stays empty.
        if ("true".equals(JavaInterface.ISFirebaseEnabled())) mFCMToken = Outside.FirebaseMessaging.getToken(mPackageName, appId);
        Observables.getPublic().addObserver(mObserver, 0);
        IntentFilter filter = new IntentFilter(Constants.BroadcastConstants.getRequiredAction(activity));
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from sending to this
        // receiver; earlier versions use the two-argument form.
        if (Build.VERSION.SDK_INT < 33) mApplication.registerReceiver(mReceiver, filter);
        else mApplication.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        mSdkInited = true;
    }

    public Activity getActivity() { return mActivity; }

    public Application getApplication() { return mApplication; }

    private static User user() { return UserManager.getInstance().getCurrentUser(); }

    /**
     * Returns 0 when there is no current user, and that 0 flows into the uid-based calls below.
     */
    private static long uid() { return user() == null ? 0 : user().getAppUid(); }

    /** The user is in the manifest's lilith_sdk_white_uids (comma separated). */
    public boolean isWhiteUser() {
        // The list is split on commas without trimming: with "1001,1002" uid 1002 matches, but
        // with "1001, 1002" it does not.
        return user() != null && Arrays.asList(SDKConfig.meta("lilith_sdk_white_uids").split(",")).contains("" + uid());
    }

    public boolean isSdkDebugMode() {
        // Reads the debuggable flag from the app's manifest, not an SDK switch.
        return (mApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The one saved user, the one picked of several, else the sign-in stand-in. */
    public void showLogin() { signIn(EVENT_LOGIN, true); }

    /** The picker (closable) of several saved users, else the sign-in stand-in. */
    public void switchOrLink() { signIn(EVENT_SWITCH_OR_LINK, false); }

    private void signIn(int event, boolean single) {
        // The dialog is shown on the main thread; the third argument is true only for
        // switchOrLink.
        IGameHelper.runOnUiThread(() -> AutoLoginUI.INSTANCE.showAutoLoginDialog(mActivity, mActivity.getString(R.string.lilith_sdk_new_login),
                !single, new AutoLoginUtil.onAutoLoginResultListener() {
                    @Override
                    public void onSuccess(AutoLoginUser user) { signedIn(event, user); }

                    @Override
                    public void onFail() {
                        List<AutoLoginUser> saved = AutoLoginUtil.INSTANCE.getReversedAutoLoginUsers();
                        // Only showLogin falls back to a saved user: the first of the reversed
                        // list, if auto login is enabled and that entry is not empty. Every other
                        // case goes on to quick login.
                        if (single && !saved.isEmpty() && AutoLoginUtil.INSTANCE.autoLoginEnabled() && !saved.get(0).isEmpty()) signedIn(event, saved.get(0));
                        else shouldLogin();
                    }

                    @Override
                    public void shouldLogin() {
                        BaseLoginStrategy strategy = LoginDependencyManager.getInstance().getLoginStrategy(mActivity, LoginType.TYPE_QUICK_LOGIN,
                                (type, success, errCode, info) -> {
                                    // A quick login that succeeds is saved and reported like a
                                    // picked user; its info must carry app_uid, app_token and
                                    // name.
                                    if (success) signedIn(event, new AutoLoginUser(Long.parseLong(info.get("app_uid")), info.get("app_token"), info.get("name"), type));
                                    else nativeMsgCallback(event, "false", "" + errCode);
                                });
                        // -1 is sent when no strategy can be built for quick login.
                        if (strategy == null) nativeMsgCallback(event, "false", "-1");
                        else strategy.startActionReAuth(0, null);
                    }
                }));
    }

    private void signedIn(int event, AutoLoginUser user) {
        // The current user is set before native hears of it, so a queryCurrentUserInfo right after
        // the callback sees the new user.
        UserManager.getInstance().setCurrentUser(new User(user.getAppUid(), user.getAppToken()));
        AutoLoginUtil.INSTANCE.putAutoLoginUser(user);
        // The fourth string is the login type's number.
        nativeMsgCallback(event, "true", "" + user.getAppUid(), user.getAppToken(), "" + user.getLoginType().getLoginType());
    }

    /** app_uid and app_token as JSON; "" without a user. */
    public String queryCurrentUserInfo() throws Exception {
        User user = user();
        // For example, uid 7 with token t7 gives {"app_uid":7,"app_token":"t7"}.
        return user == null ? "" : new JSONObject().put("app_uid", user.getAppUid()).put("app_token", user.getAppToken()).toString();
    }

    public void queryThirdPartUserInfo() throws Exception {
        AutoLoginUser saved = AutoLoginUtil.INSTANCE.getAutoLoginUser(uid());
        String info = saved == null ? null : Outside.ThirdPartyAccounts.profile(uid(), saved.getLoginType(), saved.getName());
        // Without a saved entry for the current uid, or without a profile, native gets "false" and
        // an empty string.
        nativeMsgCallback(EVENT_THIRD_PART_USER_INFO, "" + (info != null), info == null ? "" : info);
    }

    public void sendMessage(int event) {
        Bundle extras = new Bundle();
        extras.putInt("count", 0);
        sendMessage(event, extras);
    }

    /** The game's event: type is its number, content "count" and msg1..msgN. */
    public void sendMessage(int event, Bundle extras) { LLHReport.INSTANCE.sendClientLog("" + event, strings(extras)); }

    public void setLilithSDKInfo(Bundle roleInfo) { LLHReport.INSTANCE.sendClientLog("role_info", strings(roleInfo)); }

    private static HashMap<String, String> strings(Bundle extras) {
        HashMap<String, String> map = new HashMap<>();
        // Each value goes through string concatenation, so a null value becomes "null" and a
        // number becomes its decimal text.
        for (String key : extras.keySet()) map.put(key, "" + extras.get(key));
        return map;
    }

    /**
     * Replaces any earlier ext value in the common report parameters.
     */
    public void addExt(String extInfo) { ReporterCenter.getInstance().getSlsCommonParam().put("ext", extInfo); }

    public void saveCustomData(HashMap<String, String> data) { GameUserInfoManager.INSTANCE.saveRecord(data); }

    public void checkEmulator() { MobileScoreManager.getInstance().getMobileScore(); }

    public void showSDKWebview(String url) { SDKWebView.show(mActivity, url); }

    public void showPrivacyFirstLaunch() {
        UserAgreementManager.showPrivacyFirstLaunch(mActivity, accepted -> nativeMsgCallback(EVENT_PRIVACY, "" + accepted));
    }

    public void startProtocolViewV2Confirm() {
        UserAgreementManager.startProtocolViewV2Confirm(mActivity, accepted -> nativeMsgCallback(EVENT_PROTOCOL, "" + accepted));
    }

    public void refreshUnHandledPurchase() {
        // The result goes out in its toString form.
        nativeMsgCallback(EVENT_UNHANDLED_PURCHASE, Outside.Billing.queryUnhandledPurchases(uid()).toString());
    }

    /** Default locale and the app's resources, from a tag such as "fr-CA" or "fr_CA". */
    public void setLocale(String tag) {
        // "fr_CA" becomes "fr-CA" so forLanguageTag can read it; the default locale changes for
        // the whole process.
        Locale locale = Locale.forLanguageTag(tag.replace('_', '-'));
        Locale.setDefault(locale);
        // The activity and the application each hold their own resources, so both are updated.
        for (Context context : new Context[]{mActivity, mApplication}) {
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    public void switchToLanguage(String lang) { setLocale(lang); }

    public String getDeviceNetwork() {
        NetworkInfo info = ((ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network that is present but unconnected counts as none; an Ethernet connection, for
        // example, returns "other".
        int type = info == null || !info.isConnected() ? -1 : info.getType();
        return type == -1 ? "none" : type == ConnectivityManager.TYPE_WIFI ? "wifi" : type == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    /** permissions: comma separated or a JSON array; the answer reaches the activity's onRequestPermissionsResult. */
    public void requestPermissionGroup(String permissions, int groupId) {
        // Brackets, quotes and whitespace are stripped first, so ["a", "b"] and a,b both give the
        // array a, b; groupId is the request code.
        mActivity.requestPermissions(permissions.replaceAll("[\\[\\]\"\\s]", "").split(","), groupId);
    }

    public void reloadGame() {
        // Starts a fresh task for the same activity, then kills the process so static state such
        // as this singleton starts over.
        mActivity.startActivity(Intent.makeRestartActivityTask(mActivity.getComponentName()));
        mActivity.finish();
        Process.killProcess(Process.myPid());
    }

    /**
     * 600 dp smallest width is the tablet threshold used here.
     */
    public String canTablet() { return "" + (mApplication.getResources().getConfiguration().smallestScreenWidthDp >= 600); }

    public boolean isTabletMode() {
        // A choice stored by setTabletMode wins; until one exists, the default comes from
        // canTablet.
        return PreferencesUtil.get(mApplication).getBoolean("tablet_mode", Boolean.parseBoolean(canTablet()));
    }

    public void setTabletMode(boolean tablet) {
        PreferencesUtil.get(mApplication).edit().putBoolean("tablet_mode", tablet).apply();
    }

    public void setCustomerServiceDebug(boolean debug) { CustomerService.debug = debug; }

    public void setUpCustomerService(String pspAppId) { CustomerService.appId = pspAppId; }

    public void showCustomerServicePage(String exInfo) {
        String page = CustomerService.open(uid(), exInfo);
        // A null page is reported as "false" with an empty detail.
        nativeMsgCallback(EVENT_CUSTOMER_SERVICE, "" + (page != null), page == null ? "" : page);
    }

    public void startWeChatMiniProgram(String id, String path, String ext, String state) {
        int code = Outside.WeChat.launchMiniProgram(mApplication, SDKConfig.configParams.getWechatAppId(), id);
        // The caller's state goes back with the launch result code.
        nativeMsgCallback(EVENT_WECHAT_MINI_PROGRAM, state, "" + code);
    }

    public void initNetworkDiagnosis(String project, String secret, String endPoint, String akId, String akSecret) {
        NetworkDiagnosis.project = project;
    }

    public void networkDiagnosisSetPolicyDomain(String domain) { NetworkDiagnosis.policyDomain = domain; }

    public void networkDiagnosisSetMultiplePortsDetect(boolean detect) { NetworkDiagnosis.multiplePorts = detect; }

    public void networkDiagnosisCall(String type, String input) { networkDiagnosisCall(type, input, ""); }

    public void networkDiagnosisCall(String type, String input, String input2) {
        // Runs on the SDK's short-task executor so the caller is not blocked; the answer carries
        // the type given.
        ThreadManager.getInstance().getShortTaskExecutor().execute(() -> nativeMsgCallback(EVENT_NETWORK_DIAGNOSIS, type, NetworkDiagnosis.call(input)));
    }
}
