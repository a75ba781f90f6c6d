/*
 * Receives a local path from Codec.decodeUrl2Path and sends that image's info to the JS function
 * named by func, or a failure message when the path is blank.
 */
package com.galnotra.sdk.base.js.media

import com.galnotra.sdk.base.js.JSMessenger
import com.galnotra.sdk.common.util.LLog
import java.io.File

internal class ImageInfoCallback(
    private val func: String
) : (String) -> Unit {

    override fun invoke(path: String) {
        if (path.isNotBlank()) {
            val info = MediaHelper.getImageInfo(File(path))
            LLog.d("JSBridgeMediaFunction", "getImageInfo: $info")
            JSMessenger.sendMediaInfo(func, MediaType.IMAGE, info)
        } else {
            JSMessenger.sendFailMsgToJS(func)
        }
    }
}
