package com.galnotra.sdk.base.manager

import android.app.Activity
import android.app.Dialog
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

/** The web captcha: the captcha page in a web view dialog answers through [Answer] as `HeimdallrCaptcha`. */
object HeimdallrCaptchaManager {

    interface HeimCaptchaInternalCallback {
        fun onResult(issued: Boolean, requestId: String, traceId: String, ticket: String, randstr: String)
    }

    /** Opens the url; cancelling the dialog answers not issued with blanks. */
    fun captchaInternal(activity: Activity, url: String, callback: HeimCaptchaInternalCallback) = activity.runOnUiThread {
        val dialog = Dialog(activity)
        val view = WebView(activity)
        view.settings.javaScriptEnabled = true
        view.webViewClient = WebViewClient()
        view.addJavascriptInterface(Answer(dialog, callback), "HeimdallrCaptcha")
        view.loadUrl(url)
        dialog.setContentView(view)
        dialog.setOnCancelListener { callback.onResult(false, "", "", "", "") }
        dialog.show()
    }

    class Answer(private val dialog: Dialog, private val callback: HeimCaptchaInternalCallback) {
        /** The page's answer; closes the dialog. */
        @JavascriptInterface
        fun onResult(issued: Boolean, requestId: String?, traceId: String?, ticket: String?, randstr: String?) {
            dialog.dismiss()
            callback.onResult(issued, requestId.orEmpty(), traceId.orEmpty(), ticket.orEmpty(), randstr.orEmpty())
        }
    }
}
