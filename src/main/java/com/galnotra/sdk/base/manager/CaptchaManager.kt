/*
 * Runs a captcha and returns its ticket and random string as a map, either through a callback or
 * by suspending. A non-blank captcha_url in the JSON selects the URL-driven manager; otherwise a
 * singleton fallback manager is used. The suspending overload only bridges the callback form into
 * a coroutine.
 */
package com.galnotra.sdk.base.manager

import android.app.Activity
import com.galnotra.sdk.core.async.ContinuationOnce
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

object CaptchaManager {
  fun showCaptcha(activity: Activity?, data: JSONObject?, callback: CaptchaResultCallback) {
    // Stays empty when activity is null or the URL flow yields a blank ticket or randstr, so
    // callers get an empty map rather than an error.
    val result = mutableMapOf<String, String>()

    if (activity == null) {
      return callback.onResult(result)
    }

    val captchaUrl = data?.optString("captcha_url")
    if (!captchaUrl.isNullOrBlank()) {
      HeimdallrCaptchaManager.captchaInternal(
        activity,
        captchaUrl,
        object : HeimdallrCaptchaManager.HeimCaptchaInternalCallback {
          override fun onResult(
            issued: Boolean,
            requestId: String,
            traceId: String,
            ticket: String,
            randstr: String
          ) {
            if (ticket.isNotBlank() && randstr.isNotBlank()) {
              result["captcha_ticket"] = ticket
              result["captcha_randstr"] = randstr
              callback.onResult(result)
            } else {
              callback.onResult(result)
            }
          }
        }
      )
    } else {
      // Reached when data is null or has no non-blank captcha_url; this path stores the values
      // without checking them for blanks.
      TencentCaptchaManager.getInstance().captcha(activity) { ticket, randstr ->
        result["captcha_ticket"] = ticket
        result["captcha_randstr"] = randstr
        callback.onResult(result)
      }
    }
  }

  suspend fun showCaptcha(activity: Activity?, data: JSONObject?): MutableMap<String, String> =
    suspendCoroutine { continuation ->
      // Guards against the callback resuming the continuation more than once
      val once = ContinuationOnce(continuation)
      showCaptcha(activity, data) { once.resume(it) }
    }

  fun interface CaptchaResultCallback {
    fun onResult(result: MutableMap<String, String>)
  }
}
