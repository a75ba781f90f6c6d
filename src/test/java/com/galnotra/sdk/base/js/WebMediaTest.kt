/*
 * Drives the web view's JavaScript bridge, the media URL codec and the captcha dialog against
 * files served by the test server. The bridge answers by evaluating "func(json)" in the web view;
 * answer waits for that script and parses its argument, and info and fails read the data or the
 * code from it. stored finds a row that the media helper inserted and returns its bridge URL and
 * its file path. The captcha tests fetch the page's JavaScript interface and collect each result
 * map in maps.
 */
package com.galnotra.sdk.base.js

import android.content.ContentUris
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.net.Uri
import android.provider.MediaStore.Images
import android.provider.MediaStore.Video
import android.view.ViewGroup
import android.webkit.WebView
import com.galnotra.sdk.base.js.media.*
import com.galnotra.sdk.base.manager.*
import com.galnotra.sdk.testing.SdkTestBase
import java.io.File
import kotlin.coroutines.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

class WebMediaTest : SdkTestBase() {
    // This is a getter and not a stored value, because the server only exists after the base class
    // setup and its port changes in each test.
    private val media get() = "${server.url}media/"
    private val maps = mutableListOf<Map<String, String>>()
    // Builds a new JSON object on each read, pointing at the media folder.
    private val captcha get() = JSONObject().put("captcha_url", media)

    private fun bridge(): SDKWebView.Bridge {
        SDKWebView.show(activity, media)
        val web = shadowOf(SDKWebView.webView)
        assertEquals(media, web.lastLoadedUrl)
        // Fetches the bridge under the name the page script uses; a wrong name returns null and
        // the cast fails.
        return web.getJavascriptInterface("ParkJSBridge") as SDKWebView.Bridge
    }

    private fun answer(func: String): JSONObject {
        val web = shadowOf(SDKWebView.webView)
        // Waits until the latest evaluated script is a call of func. A later call to another
        // function would replace it, so only the latest answer counts.
        await { web.lastEvaluatedJavascript?.startsWith("$func(") == true }
        // Strips "func(" and the closing parenthesis; for img({"code":0}) this leaves {"code":0}.
        return JSONObject(web.lastEvaluatedJavascript.substring(func.length + 1).dropLast(1))
    }

    // Every failure case in these tests expects code -1.
    private fun fails(func: String) = assertEquals(-1, answer(func).getInt("code"))

    // Joins the requested data fields with spaces, for example "image 30 20" followed by the size.
    private fun info(func: String, vararg keys: String) =
        answer(func).getJSONObject("data").let { data -> keys.joinToString(" ") { "${data[it]}" } }

    // Looks up the row by display name and pairs its content URI, converted by the codec, with the
    // stored file path; it expects a matching row to exist.
    private fun stored(table: Uri, name: String) =
        activity.contentResolver.query(table, arrayOf("_id", "_data"), "_display_name=?", arrayOf(name), null)!!.use {
            it.moveToFirst()
            Codec.encodeContentUri(ContentUris.withAppendedId(table, it.getLong(0)).toString()) to it.getString(1)
        }

    @Test
    fun imageInfoOfDownload() {
        // The download is cached under its file name, so the expected size is read from that
        // cached file.
        bridge().getImageInfo("${media}30x20.png", "img")
        val got = info("img", "type", "width", "height", "size")
        assertEquals("image 30 20 ${File(activity.cacheDir, "30x20.png").length()}", got)
    }

    @Test
    fun videoInfoOfStoredVideoOrFail() {
        // The file holds seven bytes, so the reported size is 7; the duration comes from metadata
        // registered for the file's path.
        MediaHelper.insertMedia(activity, File(activity.cacheDir, "a.mp4").apply { writeBytes(ByteArray(7)) }, MediaType.VIDEO)
        val (url, path) = stored(Video.Media.EXTERNAL_CONTENT_URI, "a.mp4")
        ShadowMediaMetadataRetriever.addMetadata(Uri.fromFile(File(path)).toString(), METADATA_KEY_DURATION, "1500")
        val js = bridge()
        js.getVideoInfo(url, "vid")
        assertEquals("video 1500 7", info("vid", "type", "duration", "size"))
        // A blank URL gives code -1.
        js.getVideoInfo(" ", "bad")
        fails("bad")
    }

    @Test
    fun saveMediaStoresDownloadOrFails() {
        val js = bridge()
        // Saves the downloaded image to the media store, then reads it back through its bridge URL
        // to show the stored copy is 4 by 3.
        js.saveMedia("${media}4x3.png", "save", "image")
        assertEquals(0, answer("save").getInt("code"))
        js.getImageInfo(stored(Images.Media.EXTERNAL_CONTENT_URI, "4x3.png").first, "img")
        assertEquals("4 3", info("img", "width", "height"))
        // Each of these is expected to fail: saving a PNG as type video, saving a URL the server
        // does not have, and reading the info of that URL.
        js.saveMedia("${media}4x3.png", "video", "video")
        fails("video")
        js.saveMedia("${media}gone.png", "gone", "image")
        fails("gone")
        js.getImageInfo("${media}gone.png", "img")
        fails("img")
    }

    // Collects each path passed to the callback and expects exactly one, since single() throws on
    // two.
    private fun decode(url: String, context: android.content.Context? = activity): String {
        val paths = mutableListOf<String>()
        Codec.decodeUrl2Path(context, url) { paths += it }
        await { paths.isNotEmpty() }
        return paths.single()
    }

    @Test
    fun codecBranchesAndFailures() {
        val content = "content://media/external/images/media/5"
        val bridged = Codec.encodeContentUri(content)
        // Content URIs swap scheme in both directions; other strings pass through unchanged, and
        // null becomes an empty string.
        assertEquals(listOf("parkjsbridge://media/external/images/media/5", content, "http://h", ""),
            listOf(bridged, Codec.decodeContentUri(bridged), Codec.encodeContentUri("http://h"), Codec.encodeContentUri(null)))
        // An http URL decodes to a cached file named after its last path segment.
        assertEquals(File(activity.cacheDir, "5x5.png").path, decode("${media}5x5.png"))
        // An unknown download, plain text, a blank string and a bridge URL with no matching media
        // row each decode to an empty path.
        for (url in listOf("${media}gone.png", "no url", " ", bridged)) assertEquals("", decode(url))
        // Without a context, even a valid URL decodes to an empty path.
        assertEquals("", decode("${media}5x5.png", null))
    }

    private fun captchaPage(): HeimdallrCaptchaManager.Answer {
        // The captcha dialog's content view holds the web view as its first child.
        val web = shadowOf(ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView)
        assertEquals(media, web.lastLoadedUrl)
        return web.getJavascriptInterface("HeimdallrCaptcha") as HeimdallrCaptchaManager.Answer
    }

    @Test
    fun webCaptchaGivesTicketOrNothing() {
        CaptchaManager.showCaptcha(activity, captcha) { maps += it }
        // The last two arguments are the ticket and the random string; when the random string is
        // blank, the result is an empty map, as the second call shows.
        captchaPage().onResult(true, "", "", "tk", "rs")
        CaptchaManager.showCaptcha(activity, captcha) { maps += it }
        captchaPage().onResult(true, "", "", "tk", " ")
        assertEquals(listOf(mapOf("captcha_ticket" to "tk", "captcha_randstr" to "rs"), mapOf()), maps)
    }

    @Test
    fun captchaSuspendFormReturnsOnce() {
        // In the suspending form, the continuation appends the one result. The second onResult on
        // the same page must not resume it again, so maps keeps a single entry.
        suspend { CaptchaManager.showCaptcha(activity, captcha) }
            .startCoroutine(Continuation(EmptyCoroutineContext) { maps += it.getOrThrow().toMap() })
        val page = captchaPage()
        page.onResult(true, "", "", "a", "b")
        page.onResult(true, "", "", "c", "d")
        assertEquals(listOf(mapOf("captcha_ticket" to "a", "captcha_randstr" to "b")), maps)
    }

    @Test
    fun sdkCaptchaOrEmptyWithoutActivity() {
        // With no activity the result is an empty map. A blank captcha URL with an activity still
        // gives both keys with non-blank values. Both results may arrive later, so the test waits
        // for two.
        CaptchaManager.showCaptcha(null, captcha) { maps += it }
        CaptchaManager.showCaptcha(activity, JSONObject().put("captcha_url", " ")) { maps += it }
        await { maps.size == 2 }
        assertEquals(mapOf<String, String>(), maps[0])
        assertEquals(setOf("captcha_ticket", "captcha_randstr"), maps[1].filterValues(String::isNotBlank).keys)
    }
}
