/*
 * Serves native requests for the forum, sharing and package updates, answering through
 * nativeMsgCallback. downloadApp runs one OkHttp call on a new thread, writes the body into the
 * app's files, checks its MD5 and reports through finish. cancelAppUpdate reaches that call
 * through mDownload, and beginAppUpdate opens the installer. The download fields are volatile
 * because the caller's thread and the worker share them.
 */
package com.solravik.igame;

import static com.solravik.igame.IJavaInterface.nativeMsgCallback;
import static com.solravik.igame.IJavaInterface.syncDownloadingProgress;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.solravik.igame.platform.Platform;
import com.solravik.igame.stub.Outside.Forum;
import com.solravik.igame.stub.Outside.Share;

import java.io.*;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class SDKInterface {
    /** The SDK host's path of the app package, ?version=... */
    public static final String APP_PACKAGE_PATH = "/api/park/sdk/app/package";
    private static final SDKInterface INSTANCE = new SDKInterface();
    private volatile Call mDownload;
    private volatile long mDone, mTotal;

    public static SDKInterface getInstance() { return INSTANCE; }

    /** Channel builds name their channel as platform; the official one is "android". */
    public boolean isOfficialPackage() { return "android".equals(Platform.getInstance().mPlatformName); }

    public void forumLogin(String envId, String appId, String appUid, String appToken, long roleId, String locale, String ext, boolean isFarlight) {
        Forum.login(envId, appUid);
    }

    public void forumShow(String url, String ext, boolean vertical) { Forum.show(url, vertical); }

    public void forumHide() { Forum.hide(); }

    /** Forum states go to native (Platform.EVENT_FORUM). */
    public void forumSetCallback() {
        Forum.listener = (state, detail) -> nativeMsgCallback(Platform.EVENT_FORUM, state, detail);
    }

    public void shareMedia(String type, String params) {
        nativeMsgCallback(Platform.EVENT_SHARE, type, "" + Share.share(type, params));
    }

    private static File file(String fileName) {
        return new File(Platform.getInstance().getApplication().getFilesDir(), fileName);
    }

    /**
     * Downloads the version's package from the SDK host into the app's files; useBreakDownload
     * resumes a file already there (Range request), else it is replaced. Without the md5 the file
     * is deleted. The outcome goes to native (Platform.EVENT_DOWNLOAD_RESULT).
     */
    public void downloadApp(String version, boolean autoUpdate, boolean useBreakDownload, String md5, String fileName) {
        File file = file(fileName);
        // File.length() is 0 for a missing file, so after the delete the request asks for
        // bytes=0-, which is the whole package.
        if (!useBreakDownload) file.delete();
        long have = file.length();
        // Only the first SDK host is used; the path starts with a slash, so it replaces any path
        // the host value carries.
        HttpUrl url = HttpUrl.get(SDKConfig.configParams.getSdkHostList().get(0)).resolve(APP_PACKAGE_PATH).newBuilder()
                .addQueryParameter("version", version).build();
        Call call = HttpsEngine.getInstance().getClient().newCall(new Request.Builder().url(url).header("Range", "bytes=" + have + "-").build());
        mDownload = call;
        mDone = mTotal = 0;
        new Thread(() -> {
            try (Response r = call.execute()) {
                // 206: the rest after the Range; 416: nothing left
                boolean append = r.code() == 206 || r.code() == 416;
                if (!append && r.code() != 200) throw new IOException("HTTP " + r.code());
                // When appending, the count starts at the bytes already on disk: 4 MiB kept plus a
                // 6 MiB content length gives mTotal 10 MiB. An unknown length (-1) counts as 0.
                mDone = append ? have : 0;
                mTotal = mDone + Math.max(0, r.body().contentLength());
                byte[] buffer = new byte[16384];
                // A 200 carries the whole file, so the stream truncates instead of appending,
                // which would leave the old bytes in front.
                try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                    // mDone only advances in the loop's update step, after the body, so the body
                    // adds n itself: 16384 bytes done plus a 16384-byte read reports 32768.
                    for (int n; (n = in.read(buffer)) > 0; mDone += n) {
                        out.write(buffer, 0, n);
                        syncDownloadingProgress((float) (mDone + n) / mTotal, mDone + n, false);
                    }
                }
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // The whole file is hashed, bytes from earlier runs included, so a resumed
                // download is checked end to end.
                try (InputStream in = new DigestInputStream(new FileInputStream(file), digest)) {
                    while (in.read(buffer) > 0) ;
                }
                // %032x keeps leading zeros, so a digest beginning with a zero nibble still gives
                // 32 digits; the comparison ignores case.
                if (!md5.equalsIgnoreCase(String.format("%032x", new BigInteger(1, digest.digest())))) {
                    file.delete();
                    throw new IOException("md5 mismatch");
                }
                finish(true, file.getPath());
                if (autoUpdate) IGameHelper.runOnUiThread(() -> beginAppUpdate(fileName));
            } catch (Exception e) {
                // Every failure lands here, including a cancel, since OkHttp throws an IOException
                // from a cancelled call. The detail is the exception's message, which may be null.
                finish(false, e.getMessage());
            }
        }).start();
    }

    private void finish(boolean success, String detail) {
        mDownload = null;
        syncDownloadingProgress(mTotal > 0 ? (float) mDone / mTotal : 0, mDone, true);
        nativeMsgCallback(Platform.EVENT_DOWNLOAD_RESULT, "" + success, detail);
    }

    /** Hands the downloaded package to the system installer through this app's FileProvider. */
    public void beginAppUpdate(String fileName) {
        // Needs Platform.init to have stored the activity. The authority must match a FileProvider
        // declared for this package, or getUriForFile throws.
        Context context = Platform.getInstance().getActivity();
        context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".igame.files", file(fileName)),
                        "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Stops the running download; it ends as failed. */
    public void cancelAppUpdate() {
        // Read once into a local, since finish may clear the field between the check and the
        // cancel.
        Call call = mDownload;
        if (call != null) call.cancel();
    }
}
