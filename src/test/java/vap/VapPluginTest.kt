/*
 * Runs the vap plugin inside a Robolectric activity, covering the "vap" channel and VapView
 * platform views that each talk on "vap_view_<id>". Test files are an ftyp box plus an optional
 * vapc box holding the JSON config. ShadowMediaExtractor and a ShadowMediaCodec decoder supply the
 * frames. Each test sends a play call, then polls the messages sent to Dart until onVideoDestroy.
 * It then checks event order, view sizing, images and error codes.
 */
package vap

import android.graphics.Bitmap
import android.media.MediaFormat
import android.os.Build
import android.os.Looper
import android.util.Base64
import com.yoolive.app.MainActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VapPluginTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val engine = activity.flutterEngine!!
    private val messenger = engine.dartExecutor

    init {
        // This is registered in the constructor so every test's playback finds an avc decoder; the
        // decoder copies each input buffer to its output.
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(64, 64) { input, output -> output.put(input) })
    }

    /**
     * The box starts with a big-endian length that includes its own 8-byte header, then the
     * 4-character type, then the body; box("ftyp", "isom") is 12 bytes.
     */
    private fun box(type: String, body: ByteArray): ByteArray =
        ByteBuffer.allocate(8 + body.size).putInt(8 + body.size).put(type.toByteArray()).put(body).array()

    /** An animation file of [frames] frames; with [config] false it has no vapc box. */
    private fun animation(name: String, frames: Int, fps: Int = 50, config: Boolean = true): File {
        // The video is 320 wide, with colour at x 0 and alpha at x 160, so the config the view
        // reports is 160x90 and mixed. Only [img1] and [img2] are image sources.
        val json = """{"info":{"f":$frames,"w":160,"h":90,"fps":$fps,"videoW":320,"videoH":90,
            "isVapx":1,"aFrame":[160,0,160,90],"rgbFrame":[0,0,160,90]},
            "src":[{"srcTag":"[img1]","srcType":"img"},{"srcTag":"[img2]","srcType":"img"}]}"""
        val file = File(activity.cacheDir, name)
        file.writeBytes(box("ftyp", "isom".toByteArray()) + (if (config) box("vapc", json.toByteArray()) else ByteArray(0)))
        // The track gets 64 bytes of data per frame; the three-frame file below yields three
        // onVideoRender events.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), MediaFormat.createVideoFormat("video/avc", 320, 90), ByteArray(64 * frames) { it.toByte() })
        return file
    }

    private fun view(id: Int, args: Map<String, Any?>? = null) =
        engine.platformViewRegistry.createView(activity, "vap_view", id, args) as VapView

    /**
     * The list is locked while it is read so the read does not race playback threads that add
     * messages.
     */
    private fun sent(id: Int) = synchronized(messenger.sentToDart) { messenger.sentToDart.filter { it.channel == "vap_view_$id" } }

    /**
     * Polls for up to 5 seconds and idles the main looper on each pass so posted callbacks run. A
     * final idle and assert make a timeout fail the test.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(what())
    }

    private fun png(): String {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    @Test
    fun vapChannelAnswersPlatformVersionOnly() {
        assertEquals("Android ${Build.VERSION.RELEASE}", messenger.callFromDart("vap", "getPlatformVersion", null).value)
        assertTrue(messenger.callFromDart("vap", "other", null).notImplemented)
    }

    @Test
    fun playPathReportsEachStepSizesTheViewAndFetchesImages() {
        val view = view(1, mapOf("scaleType" to "fitCenter"))
        // The view is laid out as a 1000x500 container. For fitCenter the height ratio 500/90 is
        // smaller than the width ratio 1000/160, so 160x90 content scales by about 5.56 to 888.9
        // wide, kept as 888, and 500 high.
        view.hostView.layout(0, 0, 1000, 500)
        val file = animation("a.mp4", 3)
        val reply = messenger.callFromDart("vap_view_1", "playPath",
            mapOf("path" to file.path, "base64Images" to mapOf("[img1]" to "data:image/png;base64," + png())))
        // Images load separately from playback, so the wait covers both the end of playback and
        // both image entries.
        waitFor { sent(1).any { it.method == "onVideoDestroy" } && view.images.size == 2 }

        assertTrue(reply.answered)
        assertNull(reply.value)
        val events = sent(1)
        assertEquals(listOf("onVideoConfigReady", "onVideoStart", "onVideoRender", "onVideoRender", "onVideoRender", "onVideoComplete", "onVideoDestroy"), events.map { it.method })
        val config = (events[0].arguments as Map<*, *>)["config"] as Map<*, *>
        assertEquals(160, config["width"])
        assertEquals(true, config["isMix"])
        assertEquals(mapOf("x" to 160, "y" to 0, "w" to 160, "h" to 90), config["alphaPointRect"])
        assertEquals(listOf(0, 1, 2), events.filter { it.method == "onVideoRender" }.map { (it.arguments as Map<*, *>)["frameIndex"] })
        // FIT_INSIDE in a 1000x500 container with 160x90 content.
        assertEquals(888, view.textureView.layoutParams.width)
        assertEquals(500, view.textureView.layoutParams.height)
        // [img1] came from the base64 data; [img2] had no source.
        assertNotNull(view.images["[img1]"])
        // [img2] stays in the map as a key with a null value; it is not left out.
        assertTrue(view.images.containsKey("[img2]") && view.images["[img2]"] == null)
    }

    @Test
    fun playAssetPlaysTheFlutterAssetWithAnAssetImage() {
        val view = view(3)
        val copy = File(activity.cacheDir, "vap_anim.mp4")
        // The asset is played from this cache copy, so the track is registered on its path; its
        // 128 bytes give the two renders checked below.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(copy.path), MediaFormat.createVideoFormat("video/avc", 320, 90), ByteArray(128))
        val reply = messenger.callFromDart("vap_view_3", "playAsset", mapOf("asset" to "anim.mp4", "assetImages" to mapOf("[img1]" to "img.png")))
        waitFor { sent(3).any { it.method == "onVideoDestroy" } && view.images.containsKey("[img1]") }
        assertTrue(reply.answered && reply.errorCode == null)
        assertEquals(2, sent(3).count { it.method == "onVideoRender" })
        assertNotNull(view.images["[img1]"])
    }

    @Test
    fun fileWithoutConfigOrMissingFailsTheWaitingCall() {
        view(2)
        // Without a vapc box there is no config, so the call fails with 10002 before any start
        // event.
        val reply = messenger.callFromDart("vap_view_2", "playPath", mapOf("path" to animation("b.mp4", 2, config = false).path))
        waitFor { sent(2).any { it.method == "onVideoDestroy" } }
        assertEquals("10002", reply.errorCode)
        val failed = sent(2).first { it.method == "onFailed" }.arguments as Map<*, *>
        assertEquals(10002, failed["errorCode"])
        assertTrue(sent(2).none { it.method == "onVideoStart" })
        val missing = messenger.callFromDart("vap_view_2", "playAsset", mapOf("asset" to "none.mp4"))
        waitFor { missing.answered }
        assertEquals("10001", missing.errorCode)
        assertEquals("ARG", messenger.callFromDart("vap_view_2", "playPath", emptyMap<String, Any>()).errorCode)
    }

    @Test
    fun stopEndsPlaybackAndAnswersTheWaitingCall() {
        val view = view(3)
        // 200 frames at 10 fps last 20 seconds, so playback is still running when the BUSY and
        // stop calls arrive.
        val reply = messenger.callFromDart("vap_view_3", "playPath", mapOf("path" to animation("c.mp4", 200, fps = 10).path))
        waitFor { sent(3).any { it.method == "onVideoRender" } }
        assertEquals("BUSY", messenger.callFromDart("vap_view_3", "playPath", mapOf("path" to "x")).errorCode)
        assertTrue(messenger.callFromDart("vap_view_3", "stop", null).answered)
        // Stop also answers the play call that has been waiting since the first request, and it
        // does so without an error.
        assertTrue(reply.answered && reply.errorCode == null)
        waitFor { sent(3).any { it.method == "onVideoDestroy" } }
        // A stopped play sends onVideoDestroy but never onVideoComplete.
        assertTrue(sent(3).none { it.method == "onVideoComplete" })
        view.dispose()
        // After dispose, the thread reached through the decoder must become null within the wait.
        waitFor { view.player.decoder.b.thread == null }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun base64ImagesAcceptBothPrefixesAndRejectBadData() {
        // Native graphics mode lets the PNGs really decode. Results are keyed by input index
        // because each callback arrives later.
        val results = HashMap<Int, Boolean>()
        listOf("data:image/png;base64," + png(), "base64:" + png(), "base64:QUJDR", "base64:QUJD").forEachIndexed { i, data ->
            decodeBase64ImageAction(data, "t") { results[i] = it != null }
        }
        waitFor { results.size == 4 }
        assertEquals(mapOf(0 to true, 1 to true, 2 to false, 3 to false), results)
    }
}
