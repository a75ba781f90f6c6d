/*
 * Reads image bounds and video metadata from local files into JSON, copies a file into a new
 * MediaStore row, and maps a content uri's MIME type to MediaType. Each function works on files
 * already on disk or on a uri, and none of them downloads anything.
 */
package com.galnotra.sdk.base.js.media

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.MediaMetadataRetriever.*
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import org.json.JSONObject

object MediaHelper {

    /** width, height (bitmap bounds) and size in bytes. */
    fun getImageInfo(file: File): JSONObject {
        // inJustDecodeBounds fills in only outWidth and outHeight, without allocating pixels. A
        // file that cannot be decoded leaves both at -1.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, options)
        return JSONObject().put("width", options.outWidth).put("height", options.outHeight).put("size", file.length())
    }

    /** width, height, rotation, duration (ms) and size in bytes. */
    fun queryVideoInfo(activity: Activity, file: File): JSONObject {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(activity, Uri.fromFile(file))
            // Missing or non-numeric metadata reads as 0 instead of failing the whole query.
            fun meta(key: Int) = retriever.extractMetadata(key)?.toLongOrNull() ?: 0L
            return JSONObject().put("width", meta(METADATA_KEY_VIDEO_WIDTH)).put("height", meta(METADATA_KEY_VIDEO_HEIGHT))
                .put("rotation", meta(METADATA_KEY_VIDEO_ROTATION)).put("duration", meta(METADATA_KEY_DURATION))
                .put("size", file.length())
        } finally {
            // release frees the retriever even when setDataSource throws; that exception still
            // reaches the caller.
            retriever.release()
        }
    }

    /** Copies the file into a new MediaStore row of its type; false when that fails. */
    fun insertMedia(activity: Activity, file: File?, type: MediaType): Boolean {
        // A null path, a missing file or a directory returns false before anything is inserted.
        if (file?.isFile != true) return false
        val resolver = activity.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "${type.type}/*")
        }
        // Every type other than IMAGE goes to the video table.
        val table = if (type == MediaType.IMAGE) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        var uri: Uri? = null
        return try {
            // The !! turns a null row or a null stream into an exception, so both failures end up
            // in the catch below.
            uri = resolver.insert(table, values)!!
            resolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
            true
        } catch (e: Exception) {
            // A row inserted before the copy failed is deleted, so no empty entry is left behind.
            uri?.let { resolver.delete(it, null, null) }
            false
        }
    }

    /** IMAGE or VIDEO by the uri's content type, null for anything else. */
    fun getMediaType(context: Context, uri: Uri): MediaType? {
        val mime = context.contentResolver.getType(uri) ?: return null
        // "image/png" gives IMAGE and "audio/mpeg" gives null. The "/" keeps a type such as
        // "imagex/y" from matching IMAGE.
        return MediaType.entries.firstOrNull { mime.startsWith(it.type + "/") }
    }
}
