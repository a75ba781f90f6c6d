/*
 * STAND-IN for Tencent's captcha SDK (com.tencent.captchasdk), which can't be had here. Instead of
 * showing a puzzle, show() answers at once (on the main looper) as a solved captcha: randstr is a
 * fresh nonce and ticket a SHA-256 of app id and nonce; a blank app id gets ret -1001 (an error).
 */
package com.tencent.captchasdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.security.MessageDigest
import java.util.UUID
import org.json.JSONObject

fun interface TCaptchaVerifyListener {
    fun onVerifyCallback(result: JSONObject)
}

class TCaptchaDialog(context: Context, private val appId: String, private val listener: TCaptchaVerifyListener, params: String?) {
    fun show() {
        val randstr = UUID.randomUUID().toString().take(8)
        val hash = MessageDigest.getInstance("SHA-256").digest("$appId:$randstr".toByteArray())
        val answer = JSONObject().put("appid", appId).put("ret", if (appId.isBlank()) -1001 else 0)
        if (appId.isNotBlank()) answer.put("ticket", hash.joinToString("") { "%02x".format(it) }).put("randstr", randstr)
        Handler(Looper.getMainLooper()).post { listener.onVerifyCallback(answer) }
    }
}
