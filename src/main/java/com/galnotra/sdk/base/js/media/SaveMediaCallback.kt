/*
 * Handles the end of a media download for a save request: on success it inserts the file into the
 * device media store, then tells the JS function func whether the insert succeeded.
 */
package com.galnotra.sdk.base.js.media

import android.app.Activity
import com.galnotra.sdk.base.js.JSMessenger
import com.galnotra.sdk.common.util.LLog
import java.io.File

internal class SaveMediaCallback(
    private val activity: Activity,
    private val mediaType: String,
    private val func: String,
) : MediaDownloadCallback {

    override fun onResult(success: Boolean, errCode: Int, file: File?) {
        LLog.d("JSBridgeMediaFunction", "save media onResult: $success")
        var insertResult = false
        if (success) {
            // Only an exact match with the image type string is saved as an image; any other
            // mediaType value is inserted as a video.
            insertResult = if (mediaType == MediaType.IMAGE.type) {
                MediaHelper.insertMedia(activity, file, MediaType.IMAGE)
            } else {
                MediaHelper.insertMedia(activity, file, MediaType.VIDEO)
            }
        }

        if (insertResult) {
            JSMessenger.sendSuccessSimpleMsgToJS(func)
        } else {
            JSMessenger.sendFailMsgToJS(func)
        }
    }
}
