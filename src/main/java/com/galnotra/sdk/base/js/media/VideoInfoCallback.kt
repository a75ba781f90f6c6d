/*
 * Receives a local path from Codec.decodeUrl2Path, queries that video's info through the activity
 * and sends it to the JS function func, or a failure message when the path is blank.
 */
package com.galnotra.sdk.base.js.media

import android.app.Activity
import com.galnotra.sdk.base.js.JSMessenger
import java.io.File

internal class VideoInfoCallback(
    private val activity: Activity,
    private val func: String,
) : (String) -> Unit {

    override fun invoke(path: String) {
        if (path.isNotBlank()) {
            val file = File(path)
            val info = MediaHelper.queryVideoInfo(activity, file)
            JSMessenger.sendMediaInfo(func, MediaType.VIDEO, info)
        } else {
            JSMessenger.sendFailMsgToJS(func)
        }
    }
}
