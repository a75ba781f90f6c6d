/*
 * Collects device facts from Build, ActivityManager and Runtime into one device_info client log.
 * The Application comes from Platform, so Platform.init must have run.
 */
package com.solravik.igame.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.galnotra.sdk.report.LLHReport;
import com.solravik.igame.platform.Platform;

import java.util.HashMap;

public class DeviceInfoUtils {
    private static boolean sReported;

    /** Reports model, OS version, memory and CPU count, once. */
    public static synchronized void Init() {
        if (sReported) return;
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) Platform.getInstance().getApplication().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        HashMap<String, String> info = new HashMap<>();
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("total_memory", "" + memory.totalMem);
        info.put("cpu_count", "" + Runtime.getRuntime().availableProcessors());
        LLHReport.INSTANCE.sendClientLog("device_info", info);
        // Set only after the send, so a call that throws before this point leaves the next call to
        // try again. synchronized keeps two threads from both reporting.
        sReported = true;
    }
}
