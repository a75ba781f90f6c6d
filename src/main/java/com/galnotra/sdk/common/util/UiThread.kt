package com.galnotra.sdk.common.util

import android.os.Handler
import android.os.Looper

/** Posts the action to the main looper. */
fun runOnUiThread(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post(action)
}
