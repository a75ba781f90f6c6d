/*
 * Downloads a url with HttpsEngine's client into the cache directory and reports the result
 * through MediaDownloadCallback. An unparseable url is reported at once on the calling thread;
 * every other outcome is reported from OkHttp's callback thread.
 */
package com.galnotra.sdk.base.js.media

import android.content.Context
import com.galnotra.sdk.base.network.HttpsEngine
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response

interface MediaDownloadCallback {
    /** errCode: 0, the HTTP status of a refused download, or -1 (bad url, network or file error). */
    fun onResult(success: Boolean, errCode: Int, file: File?)
}

object MediaDownloader {

    /** Downloads the url into the cache dir, named after its last path segment. */
    @JvmStatic
    fun download(context: Context, url: String, cb: MediaDownloadCallback) {
        val httpUrl = HttpUrl.parse(url) ?: return cb.onResult(false, -1, null)
        val file = File(context.cacheDir, httpUrl.pathSegments().last().ifEmpty { "media" })
        HttpsEngine.getInstance().client.newCall(Request.Builder().url(httpUrl).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = cb.onResult(false, -1, null)

            override fun onResponse(call: Call, response: Response) {
                val code = try {
                    response.use {
                        // A non-2xx status such as 404 is reported as that code, and nothing is
                        // written. An IOException while copying becomes -1.
                        if (!it.isSuccessful) it.code() else {
                            file.outputStream().use { out -> it.body()!!.byteStream().copyTo(out) }
                            0
                        }
                    }
                } catch (e: IOException) {
                    -1
                }
                // The file is handed on only when the code is 0, so a refused or failed download
                // gives null.
                cb.onResult(code == 0, code, file.takeIf { code == 0 })
            }
        })
    }
}
