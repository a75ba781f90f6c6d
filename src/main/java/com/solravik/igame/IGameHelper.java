/*
 * Small Android helpers for native callers: running work on the main thread and a one-shot
 * vibration.
 */
package com.solravik.igame;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.solravik.igame.platform.Platform;

public class IGameHelper {
    /**
     * Always posts, even from the main thread, so the action runs later rather than inline.
     */
    public static void runOnUiThread(Runnable action) { new Handler(Looper.getMainLooper()).post(action); }

    /** duration in seconds; amplitude 1 to 255, 0 or less for the device's default. */
    public static void vibrate(float duration, int amplitude) {
        Vibrator vibrator = (Vibrator) Platform.getInstance().getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        long ms = (long) (duration * 1000);
        // VibrationEffect exists only from API 26, so older devices ignore amplitude; a duration
        // of 0.25 s becomes 250 ms either way.
        if (Build.VERSION.SDK_INT < 26) vibrator.vibrate(ms);
        else vibrator.vibrate(VibrationEffect.createOneShot(ms, amplitude > 0 ? Math.min(amplitude, 255) : VibrationEffect.DEFAULT_AMPLITUDE));
    }
}
