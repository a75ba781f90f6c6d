/*
 * Stores the latest download percent and size in volatile statics that any thread can read. Each
 * update goes to native as EVENT_DOWNLOAD_PROGRESS with the isDownloading flag, all three sent as
 * strings.
 */
package com.solravik.igame;

import com.solravik.igame.platform.Platform;

/** The app download's state; each change goes to native. */
public class DownloadingProgressSyncer {
    public static volatile boolean isDownloading;
    public static volatile float percent, mib;

    public static void setProgress(float percent, float mib) {
        DownloadingProgressSyncer.percent = percent;
        DownloadingProgressSyncer.mib = mib;
        IJavaInterface.nativeMsgCallback(Platform.EVENT_DOWNLOAD_PROGRESS, "" + percent, "" + mib, "" + isDownloading);
    }
}
