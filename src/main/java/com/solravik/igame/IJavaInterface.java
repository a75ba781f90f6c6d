package com.solravik.igame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.solravik.igame.platform.Platform;
import com.solravik.igame.tools.CommandLineUtil;
import com.solravik.igame.tools.DeviceInfoUtils;
import com.solravik.igame.tools.PreferencesUtil;
import com.solravik.igame.tools.YidunSafe;
import com.galnotra.sdk.logalihelper.AliLogApplication;
import com.galnotra.sdk.logalihelper.contant.LogType;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.ICrashReporter;

public class IJavaInterface {
	public static IJavaInterface sInstance;

	/**
	 * Created lazily on first use. If the class com.solravik.igame.JavaInterface can be
	 * loaded and built through its public no-argument constructor, that instance is used. On any
	 * failure, this base class is used instead. Once set, the instance is never replaced.
	 */
	public static IJavaInterface getInstance() {
		if (sInstance == null) {
            // Prefer the JavaInterface subclass when it is present
            try {
                Class<?> javaInterfaceClass = Class.forName("com.solravik.igame.JavaInterface");
                if (javaInterfaceClass != null) {
                    Constructor<?> constructor = javaInterfaceClass.getConstructor();
                    sInstance = (IJavaInterface) constructor.newInstance();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Otherwise load the default interface
            if (sInstance == null) {
                sInstance = new IJavaInterface();
            }
        }
		return sInstance;
	}

	/**
	 * The nativeMsgCallback overloads post to the UI thread and pad the missing arguments with "".
	 * This way the native msgCallback always receives exactly four strings.
	 */
	public static void nativeMsgCallback(final int fevent) {
		IGameHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				msgCallback(fevent, "", "", "", "");
			}
		});
	}

	public static void nativeMsgCallback(final int fevent, final String fmsg1) {
		IGameHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				msgCallback(fevent, fmsg1, "", "", "");
			}
		});
	}

	public static void nativeMsgCallback(final int fevent, final String fmsg1, final String fmsg2) {
		IGameHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				msgCallback(fevent, fmsg1, fmsg2, "", "");
			}
		});
	}

	public static void nativeMsgCallback(final int fevent, final String fmsg1, final String fmsg2, final String fmsg3) {
		IGameHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				msgCallback(fevent, fmsg1, fmsg2, fmsg3, "");
			}
		});
	}

	public static void nativeMsgCallback(final int fevent, final String fmsg1, final String fmsg2, final String fmsg3, final String fmsg4) {
		IGameHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				msgCallback(fevent, fmsg1, fmsg2, fmsg3, fmsg4);
			}
		});
	}

	/**
	 * Implemented in native code. The nativeMsgCallback overloads always call it on the UI thread.
	 */
	public static native void msgCallback(int fevent, String fmsg1, String fmsg2, String fmsg3, String fmsg4);

	public static void sendMessage(int fevent) {
		Platform.getInstance().sendMessage(fevent);
	}

	/**
	 * Each sendMessage overload stores "count" as the number of msgN keys that follow. With two
	 * strings, count is 2 and the keys are msg1 and msg2.
	 */
	public static void sendMessage(int fevent, String fmsg1) {
		Bundle extras = new Bundle();
		extras.putInt("count", 1);
		extras.putString("msg1", fmsg1);
		Platform.getInstance().sendMessage(fevent, extras);
	}

	public static void sendMessage(int fevent, String fmsg1, String fmsg2) {
		Bundle extras = new Bundle();
		extras.putInt("count", 2);
		extras.putString("msg1", fmsg1);
		extras.putString("msg2", fmsg2);
		Platform.getInstance().sendMessage(fevent, extras);
	}

	public static void sendMessage(int fevent, String fmsg1, String fmsg2, String fmsg3) {
		Bundle extras = new Bundle();
		extras.putInt("count", 3);
		extras.putString("msg1", fmsg1);
		extras.putString("msg2", fmsg2);
		extras.putString("msg3", fmsg3);
		Platform.getInstance().sendMessage(fevent, extras);
	}

	public static void sendMessage(int fevent, String fmsg1, String fmsg2, String fmsg3, String fmsg4) {
		Bundle extras = new Bundle();
		extras.putInt("count", 4);
		extras.putString("msg1", fmsg1);
		extras.putString("msg2", fmsg2);
		extras.putString("msg3", fmsg3);
		extras.putString("msg4", fmsg4);
		Platform.getInstance().sendMessage(fevent, extras);
	}

	private static String TAG = "[igame]";

	/**
	 * Expects a JSON object with a "msg" key naming the request. Malformed JSON or a missing "msg"
	 * returns "" and dispatches nothing.
	 */
	public static String callApp(String info) {
		try {

			JSONObject obj = new JSONObject(info);

			String msg = obj.getString("msg");
			Log.d(TAG, "callName ;" + msg);

			IJavaInterface self = getInstance();
			return self.invokeCallApp(msg, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Dispatches one named request. Branches that only act fall through to return "". Any
	 * exception thrown by a branch, including a missing JSON key, a bad number or a null, is
	 * caught here and also yields "". Names not listed go to extraCallApp, which subclasses can
	 * override.
	 */
	protected String invokeCallApp(String callName, JSONObject obj) {
		try {
			switch (callName) {
				case "getDebugSwitch":
					return getDebugSwitch();
				case "getPipelineSwitch":
					return getPipelineSwitch();
				case "isSDKWhiteUser":
					return String.valueOf(Platform.getInstance().isWhiteUser());
				case "getSdkDebugMode":
					return String.valueOf(Platform.getInstance().isSdkDebugMode());
				case "switchOrLink":
					Platform.getInstance().switchOrLink();
					break;
				case "showLogin": {
					Platform.getInstance().showLogin();
					break;
				}
				case "isOfficialAndroidPackage":
					return SDKInterface.getInstance().isOfficialPackage() ? "true" : "false";
				case "copyToClipboard": {
					String content = obj.getString("content");
					copyToClipboard(content);
					break;
				}

				case "ISFirebaseEnabled":
					return JavaInterface.ISFirebaseEnabled();
				case "isSDKInited": {
					
					// Reads the flag as it is at call time, so "false" may only mean
					// initialization has not finished yet.
					return Platform.getInstance().mSdkInited ? "true" : "false";

				}
				case "getFCMToken": {
					return Platform.getInstance().mFCMToken;
				}
				case "setCrashSightUid": {
					String uid = obj.getString("uid");
					ICrashReporter.setReportUid(uid);
					break;
				}
				case "setCustomerServiceDebug": {
					// isDebug must be a decimal integer string. Any value above 0 enables debug,
					// while 0 or negative disables it. Non-numeric input throws and returns "".
					String isDebug = obj.getString("isDebug");
					int debug = Integer.parseInt(isDebug);
					Platform.getInstance().setCustomerServiceDebug(debug > 0);
				}
				break;
				case "setUpCustomerService":
					String pspAppId = obj.getString("pspAppId");
					Platform.getInstance().setUpCustomerService(pspAppId);

					break;

				case "showCustomerServicePage":
					String exInfo = obj.getString("exInfo");
					Platform.getInstance().showCustomerServicePage(exInfo);

					break;
				case "reportRoleInfo":
					String roleInfo = obj.getString("roleInfo");
					Bundle extras = new Bundle();
					// If roleInfo is not a valid JSON object, extras holds only the keys read
					// before the error, possibly none. The raw string and the extras are still
					// passed on. Non-string values are stored in their string form.
					try {
						JSONObject jsonObj = new JSONObject(roleInfo);
						Iterator<String> keyIterator = jsonObj.keys();
						while(keyIterator.hasNext()){
							String key = keyIterator.next();
							String value = jsonObj.getString(key);
							extras.putString(key, value);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					YidunSafe.setRoleInfo(roleInfo, Platform.getInstance().mVersionName);
					Platform.getInstance().setLilithSDKInfo(extras);
					break;
				case "enableLogReport": {
					boolean enable = obj.getBoolean("enable");
					AliLogApplication.getInstance().enableLogReport(LogType.LOGGER_SDK_DEBUG, enable);
					AliLogApplication.getInstance().enableLogReport(LogType.LOGGER_GAME_DEBUG, enable);
					break;
				}
				case "queryThirdPartUserInfo":
					Platform.getInstance().queryThirdPartUserInfo();
					break;
				case "queryCurrentUserInfo":
					return Platform.getInstance().queryCurrentUserInfo();
				case "switchToLanguage": {
					String lang = obj.getString("lang");
					Platform.getInstance().switchToLanguage(lang);
				}
				break;
				case "setLocal": {
					String locale = obj.getString("locale");
					Platform.getInstance().setLocale(locale);
				}
				break;
				case "getTokenAsync": {
					// timeout arrives as a string and must parse as an int. Otherwise the call is
					// skipped and "" is returned.
					String timeout = obj.getString("timeout");

					YidunSafe.getTokenAsync(Integer.parseInt(timeout));
				}
				break;
				case "isYidunSafeInit":

					return YidunSafe.isInit();

				case "getYidunInitMsg":
					return YidunSafe.getInitMsg();

				case "ioctlYiDun": {
					String config = obj.getString("configData");

					return YidunSafe.ioctl(config);

				}

				case "getDeviceLang": {
					return Locale.getDefault().getLanguage();
				}
				case "getDeviceLocale": {
					// This is the region code of the default locale and can be "" when the locale
					// has no country.
					return Locale.getDefault().getCountry();
				}

				case "getPlatformName": {
					return Platform.getInstance().mPlatformName;
				}

				case "getPackageName": {
					return Platform.getInstance().mPackageName;
				}
				case "refreshUnHandledPurchase": {
					Platform.getInstance().refreshUnHandledPurchase();

					break;
				}
				case "startProtocolViewV2Confirm": {
					Platform.getInstance().startProtocolViewV2Confirm();
					break;

				}
				case "showPrivacyFirstLaunch": {
					Platform.getInstance().showPrivacyFirstLaunch();
					break;
				}
				case "getCurrentAppVersion":{
					return Platform.getInstance().mVersionName;
				}
				case "getParkEnvId":{
					return Platform.getInstance().mFormalEnvID;
				}
				case "getForumEnvID":{
					return Platform.getInstance().mForumEnvID;
				}
				case "callCrashReporterLog": {
					String log = obj.getString("log");
					callCrashReporterLog(log);
					break;
				}
				case "callCrashReporterSetUID": {
					String id = obj.getString("id");
					callCrashReporterSetUID(id);
					break;
				}
				case "callCrashReporterException": {
					String type = obj.getString("type");
					String content = obj.getString("content");
					String stack = obj.getString("stack");
					callCrashReporterException(type, content, stack);
					break;
				}
				case "callCrashReporterSetVersion": {
					String version = obj.getString("version");
					callCrashReporterSetVersion(version);
					break;
				}
				case "getDeviceNetwork": {
					return Platform.getInstance().getDeviceNetwork();
				}
				case "forumLogin": {
					String app_id = obj.getString("app_id");
					String app_uid = obj.getString("app_uid");
					String app_token = obj.getString("app_token");
					String ext = obj.getString("ext");
					String locale = obj.getString("locale");
					String env_id = obj.getString("env_id");
					boolean is_farlight = obj.getBoolean("is_farlight");
					long role_id = obj.getLong("role_id");
					SDKInterface.getInstance().forumLogin(env_id, app_id, app_uid, app_token, role_id, locale, ext, is_farlight);
					break;
				}
				case "showForum": {
					String url = obj.getString("url");
					String ext = obj.getString("ext");
					boolean vertical = obj.getBoolean("vertical");
					SDKInterface.getInstance().forumShow(url, ext, vertical);
					break;
				}
				case "hideForum": {
					SDKInterface.getInstance().forumHide();
					break;
				}
				case "forumSetCallback": {
					SDKInterface.getInstance().forumSetCallback();
					break;
				}
				case "startActivity": {
					String urlDeeplink = obj.getString("url");
					String urlWeb = obj.getString("urlDefault");
					Activity activity = Platform.getInstance().getActivity();
					// The deep link is tried first, and the web URL only when no activity handles
					// it. If the fallback also fails, the outer catch handles it and "" is
					// returned.
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlDeeplink)));
					} catch (ActivityNotFoundException e) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlWeb)));
					}
					break;
				}
				case "graphicInit": {
					CommandLineUtil.InitConfig();
					break;
				}
				case "graphicClear": {
					CommandLineUtil.ClearConfig();
					break;
				}
				case "deviceInfoInit": {
					DeviceInfoUtils.Init();
					break;
				}
				case "graphicUpdate": {
					String graphic = obj.getString("graphic");
					CommandLineUtil.UpdateConfig(graphic);
					break;
				}
				case "graphicManualSet": {
					CommandLineUtil.ManualSet(obj.getString("feature"), obj.getString("argument"));
					break;
				}
				case "checkEmulatorScore": {
					Platform.getInstance().checkEmulator();
					break;
				}
				case "addExt": {
					String extInfo = obj.getString("extInfo");
					Platform.getInstance().addExt(extInfo);
					break;
				}
				case "initNetworkDiangosis": {
					String diagnosisKeys = obj.getString("params");
					String projectName = "";
					String diagnosisSecret = "";
					String diagnosisHTTPEndPoint = "";
					String diagnosisAkId = "";
					String diagnosisAkSecret = "";
					// All five keys must be present. A missing key skips initNetworkDiagnosis
					// entirely, because the call sits inside this try.
					try {
						JSONObject diagnosisKeysJson = new JSONObject(diagnosisKeys);
						projectName = diagnosisKeysJson.getString("project");
						diagnosisSecret = diagnosisKeysJson.getString("secret_key");
						diagnosisHTTPEndPoint = diagnosisKeysJson.getString("end_point");
						diagnosisAkId = diagnosisKeysJson.getString("access_key_id");
						diagnosisAkSecret = diagnosisKeysJson.getString("access_key_secret");
						Platform.getInstance().initNetworkDiagnosis(projectName, diagnosisSecret, diagnosisHTTPEndPoint, diagnosisAkId, diagnosisAkSecret);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				case "SetPolicyDomain": {
					String domain = obj.getString("domain");
					Platform.getInstance().networkDiagnosisSetPolicyDomain(domain);
					break;
				}
				case "setMultiplePortsDetect": {
					boolean detect = false;
					String enable = obj.getString("enable");
					// Only the exact lowercase string "true" enables detection. "True" or "1"
					// leave it off.
					if (enable.equals("true")) {
						detect = true;
					}
					Platform.getInstance().networkDiagnosisSetMultiplePortsDetect(detect);
					break;
				}
				case "networkDiagnosisCall": {
					String type = obj.getString("type");
					String input = obj.getString("input");
					String input2 = obj.getString("input2");

					// An empty input2 selects the two-argument call. Any other value, even
					// whitespace, is passed as the third argument.
					if (input2.equals("")) {
						Platform.getInstance().networkDiagnosisCall(type, input);
					} else {
						Platform.getInstance().networkDiagnosisCall(type, input, input2);
					}
					break;
				}
				case "setCustomData": {
					// Malformed data still calls saveCustomData, with whatever pairs were read
					// before the error.
					String jsonData = obj.getString("data");
					HashMap<String, String> customData = new HashMap<String, String>();
					try {
						JSONObject jsonObj = new JSONObject(jsonData);
						Iterator<String> keyIterator = jsonObj.keys();
						while(keyIterator.hasNext()){
							String key = keyIterator.next();
							String value = jsonObj.getString(key);
							customData.put(key, value);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Platform.getInstance().saveCustomData(customData);
					break;
				}
				case "getAvailableStorage": {
					return getAvailableStorage();
				}
				case "requestPermissionGroup": {
					String permissions = obj.getString("permissions");
					String groupid = obj.getString("groupid");
					// groupid must parse as an int, or the request is not made.
					Platform.getInstance().requestPermissionGroup(permissions, Integer.parseInt(groupid));
					break;
				}
				case "showSDKWebview": {
					String url = obj.getString("url");
					Platform.getInstance().showSDKWebview(url);
					break;
				}
				case "setServerRegion": {
					String svrRegion = obj.getString("svr_region");
					PreferencesUtil.setServerRegion(Platform.getInstance().getApplication(), svrRegion);
					break;
				}
				case "getServerRegion": {
					return PreferencesUtil.getServerRegion(Platform.getInstance().getApplication());
				}
				case "restart": {
					Platform.getInstance().reloadGame();
					break;
				}
				case "canTablet": {
					return Platform.getInstance().canTablet();
				}
				case "isTabletMode": {
					return Platform.getInstance().isTabletMode() ? "true" : "false";
				}
				case "setTabletMode": {
					boolean isTablet = obj.getBoolean("isTablet");
					Platform.getInstance().setTabletMode(isTablet);
					break;
				}
				case "downloadApp": {
					String dapVersion = obj.getString("dap_version");
					// auto_update is compared case-insensitively, so "TRUE" also enables it.
					// use_break_download is optional and defaults to false.
					String autoUpdate = obj.getString("auto_update").toLowerCase();
					String md5 = obj.getString("md5");
					String fileName = obj.getString("filename");
					boolean use_break_download = false;
					if (obj.has("use_break_download")) {
						use_break_download = obj.getBoolean("use_break_download");
					}
					SDKInterface.getInstance().downloadApp(dapVersion, autoUpdate.equals("true"), use_break_download, md5, fileName);
					break;
				}
				case "beginAppUpdate": {
					String fileName = obj.getString("filename");
					SDKInterface.getInstance().beginAppUpdate(fileName);
					break;
				}
				case "cancelAppUpdate": {
					SDKInterface.getInstance().cancelAppUpdate();
					break;
				}
				case "shareMedia": {
					String sharetype = obj.getString("share_type");
					String params = obj.getString("params");
					SDKInterface.getInstance().shareMedia(sharetype, params);
					break;
				}
				case "startWeChatMiniProgram":{
					String gh = obj.getString("id");
					String path = obj.getString("path");
					String ext = obj.getString("ext");
					String state = obj.getString("state");
					Platform.getInstance().startWeChatMiniProgram(gh, path, ext, state);
					break;
				}
				case "vibrate":{
					// duration is narrowed to float before the call.
					double duration = obj.getDouble("duration");
					int amplitude = obj.getInt("amplitude");
					IGameHelper.vibrate((float)duration, amplitude);
					break;
				}
				default:
					return extraCallApp(callName, obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}

	/**
	 * Maps the download state for the progress syncer. A progress fraction of 0 to 1 becomes a
	 * percentage, and a byte count becomes MiB. For example, 0.25 and 5242880 give 25 and 5.0. The
	 * downloading flag is set before the progress values.
	 */
	public static void syncDownloadingProgress(final float progress,final float downloadSize, final boolean isStop) {
		DownloadingProgressSyncer.isDownloading = !isStop;
		DownloadingProgressSyncer.setProgress(100 * progress, downloadSize / (1024 * 1024));
	}

	public static String getDebugSwitch() {
		// Reports "Debuggable" only when external storage is mounted and the marker file exists.
		// Any error leaves "NonDebuggable".
		String result = "NonDebuggable";
		try {
			String debuggerPath = "/sdcard/igame.txt";
			String mediaState = Environment.getExternalStorageState();

			if (mediaState.equals(Environment.MEDIA_MOUNTED)) {
				File f = new File(debuggerPath);
				if (f.exists()) {
					result = "Debuggable";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns "hd" if its marker file exists, even when the ld one also does. Otherwise it returns
	 * "ld", or "" when neither exists or storage is not mounted.
	 */
	public static String getPipelineSwitch() {
		String result = "";
		try {
			String hdSwitchPath = "/sdcard/hd.txt";
			String ldSwitchPath = "/sdcard/ld.txt";
			String mediaState = Environment.getExternalStorageState();

			if (mediaState.equals(Environment.MEDIA_MOUNTED)) {
				File f = new File(hdSwitchPath);
				if (f.exists()) {
					result = "hd";
				} else {
					f = new File(ldSwitchPath);
					if (f.exists()) {
						result = "ld";
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The copy runs later on the UI thread, so this try covers only getting the activity and
	 * posting. Exceptions thrown inside run() are not caught here.
	 */
	public static void copyToClipboard(final String text) {
		try {
			Runnable copyText = new Runnable() {
				@Override
				public void run() {
					ClipboardManager cmb = (ClipboardManager) Platform.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Copied", text);
					cmb.setPrimaryClip(clip);
				}
			};			
			Platform.getInstance().getActivity().runOnUiThread(copyText);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void callCrashReporterLog(final String log) {
		ICrashReporter.reportLog(log);
	}

	public static void callCrashReporterSetUID(final String uid) {
		ICrashReporter.setReportUid(uid);
	}

	public static void callCrashReporterException(final String type, final String content, final String stack) {
		ICrashReporter.reportException(type, content, stack);
	}

	public static void callCrashReporterSetVersion(final String version) {
		ICrashReporter.setReportVersion(version);
	}

	/**
	 * Hook for request names the base switch does not handle. It returns "" by default.
	 */
	protected String extraCallApp(String callName, JSONObject obj) {
		return "";
	}

	/**
	 * Returns free bytes on the data partition as a decimal string, for example 1000 blocks of
	 * 4096 bytes giving "4096000". The long multiplication avoids int overflow on large volumes.
	 */
	public static String getAvailableStorage() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

		long availableBlocks = stat.getAvailableBlocksLong();
		long blockSize = stat.getBlockSizeLong();
		long availableSize = availableBlocks * blockSize;
		return Long.toString(availableSize);
	}
};
