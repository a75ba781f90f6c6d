package com.galnotra.sdk.base.js.media

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object Codec {

    /**
     * Converts a content://xxx uri to parkjsbridge://xxx;
     * any other url is returned unchanged.
     */
    @JvmStatic
    fun encodeContentUri(url: String?): String {
        if (url.isNullOrBlank()) {
            return ""
        }
        // String.replace swaps every occurrence of the scheme text, not only the prefix.
        return if (url.startsWith("content://")) {
            url.replace("content://", "parkjsbridge://")
        } else {
            url
        }
    }

    @JvmStatic
    fun decodeContentUri(url: String?): String {
        if (url.isNullOrBlank()) {
            return ""
        }
        return if (url.startsWith("parkjsbridge://")) {
            url.replace("parkjsbridge://", "content://")
        } else {
            url
        }
    }

    @JvmStatic
    fun decodeUrl2Path(context: Context?, url: String?, callback: (String) -> Unit) {
        if (context == null || url == null || url.isBlank()) {
            callback("")
            return
        }

        if (url.startsWith("parkjsbridge://")) {
            val uri = Uri.parse(decodeContentUri(url))
            val file = uriToFile(context, uri)
            if (file != null) {
                callback(file.absolutePath)
            } else {
                callback("")
            }
        } else {
            MediaDownloader.download(context, url, object : MediaDownloadCallback {
                override fun onResult(success: Boolean, errCode: Int, file: File?) {
                    if (success && file != null) {
                        callback(file.absolutePath)
                    } else {
                        callback("")
                    }
                }
            })
        }
    }

    @JvmStatic
    fun uriToFile(context: Context?, uri: Uri?): File? {
        var result: File? = null
        if (context == null || uri == null) {
            return result
        }
        try {
            val mediaType = MediaHelper.getMediaType(context, uri)

            var columnIndex = 0
            // Both DATA columns are requested because the media type is worked out separately; for
            // a type that is neither image nor video, columnIndex stays 0, the first projected
            // column.
            val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Video.Media.DATA)
            val cursor = context.contentResolver.query(uri, projection, null, null, null) ?: return result
            cursor.use {
                if (mediaType == MediaType.IMAGE) {
                    columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                } else if (mediaType == MediaType.VIDEO) {
                    columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                }
                // The result of moveToFirst is not checked; on an empty cursor the following
                // getString throws, and the catch turns that into a null result.
                cursor.moveToFirst()
                val path = cursor.getString(columnIndex) ?: ""
                result = File(path)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }
}
