package com.galnotra.sdk.base.js

import android.app.Activity
import android.app.Dialog
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galnotra.sdk.base.js.media.Codec
import com.galnotra.sdk.base.js.media.ImageInfoCallback
import com.galnotra.sdk.base.js.media.MediaDownloader
import com.galnotra.sdk.base.js.media.SaveMediaCallback
import com.galnotra.sdk.base.js.media.VideoInfoCallback

/** The SDK web view: a full-screen dialog whose page reaches the SDK through [Bridge] as `ParkJSBridge`. */
object SDKWebView {
    /** The web view shown, where JSMessenger answers; null when closed. */
    var webView: WebView? = null
        private set

    @JvmStatic
    fun show(activity: Activity, url: String) = activity.runOnUiThread {
        val view = WebView(activity)
        view.settings.javaScriptEnabled = true
        view.webViewClient = WebViewClient()
        view.addJavascriptInterface(Bridge(activity), "ParkJSBridge")
        view.loadUrl(url)
        webView = view
        Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen).apply {
            setContentView(view)
            setOnDismissListener {
                if (webView === view) webView = null
                view.destroy()
            }
            show()
        }
    }

    /** Media functions of the page; each answers by calling the JS function named func. */
    class Bridge(private val activity: Activity) {
        /** url: http(s) or parkjsbridge://; answers width, height, size. */
        @JavascriptInterface
        fun getImageInfo(url: String, func: String) = Codec.decodeUrl2Path(activity, url, ImageInfoCallback(func))

        /** answers width, height, rotation, duration, size. */
        @JavascriptInterface
        fun getVideoInfo(url: String, func: String) = Codec.decodeUrl2Path(activity, url, VideoInfoCallback(activity, func))

        /** Downloads the url and inserts it into MediaStore; mediaType: "image" or "video". */
        @JavascriptInterface
        fun saveMedia(url: String, func: String, mediaType: String) =
            MediaDownloader.download(activity, url, SaveMediaCallback(activity, mediaType, func))
    }
}
