/*
 * Tests PlayerTask on a Player's decoder. Type 0 tears down: it calls the plugin's onDestroy,
 * clears decoder.a and marks the player ended, and quits both handler threads only when player.h
 * is set. Other types render one frame to the plugins, but only when decoder.x is set.
 * VideoInfo.read is also checked against hand-built MP4-style boxes.
 */
package quavivio.decode

import android.graphics.SurfaceTexture
import java.io.File
import java.nio.ByteBuffer
import org.json.JSONException
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerTaskTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val events = ArrayList<String>()
    private val player = Player(null)
    private val decoder = player.decoder

    /**
     * Starts both handler threads, registers a plugin that logs render and destroy events, and
     * gives the decoder a Render.
     */
    private fun started() {
        CodecUtils.startHandlerThread(decoder.b, "render")
        CodecUtils.startHandlerThread(decoder.c, "decode")
        player.n.e.add(object : AnimPlugin {
            override fun onRender(frameIndex: Int) { events.add("render $frameIndex") }
            override fun onDestroy() { events.add("destroy") }
        })
        player.ended = false
        decoder.a = Render()
    }

    @Test
    fun teardownReleasesAndQuitsThreadsOnlyWhenAsked() {
        started()
        PlayerTask(decoder, 0).run()
        assertEquals(listOf("destroy"), events)
        assertNull(decoder.a)
        assertTrue(player.ended)
        // With player.h unset, the threads keep running.
        assertTrue(decoder.b.thread!!.isAlive && decoder.c.handler != null)

        val thread = decoder.c.thread!!
        player.h = true
        PlayerTask(decoder, 0).run()
        thread.join(2000)
        assertFalse(thread.isAlive)
        assertNull(decoder.b.thread)
        assertNull(decoder.c.handler)
    }

    @Test
    fun otherTypesRenderOneFrame() {
        started()
        PlayerTask(decoder, 1).run()
        // Without decoder.x, no frame is rendered.
        assertTrue(events.isEmpty())
        decoder.x = SurfaceTexture(0)
        player.n.frameIndex = 4
        PlayerTask(decoder, 7).run()
        assertEquals(listOf("render 4"), events)
    }

    /**
     * Builds a box with a 4-byte size and a 4-byte type. In the large form the size field is 1 and
     * a 64-bit size follows the type.
     */
    private fun box(type: String, body: ByteArray, large: Boolean = false): ByteArray =
        if (large) ByteBuffer.allocate(16 + body.size).putInt(1).put(type.toByteArray()).putLong(16L + body.size).put(body).array()
        else ByteBuffer.allocate(8 + body.size).putInt(8 + body.size).put(type.toByteArray()).put(body).array()

    @Test
    fun configIsReadFromTheVapcBox() {
        val json = """{"info":{"f":5,"w":10,"h":20,"videoW":30,"videoH":20,"aFrame":[1,2,3,4],"rgbFrame":[5,6,7,8]},
            "src":[{"srcTag":"a","srcType":"img"},{"srcTag":"b","srcType":"txt"}]}"""
        val file = folder.newFile()
        file.writeBytes(box("ftyp", ByteArray(4)) + box("moov", ByteArray(9), large = true) + box("vapc", json.toByteArray()))
        val info = VideoInfo.read(file)!!
        // w, h and f fill width, height and totalFrames. fps is 0 because the JSON has no fps
        // value, and only the img source yields an image tag.
        assertEquals(listOf(10, 20, 0, 5, 30, 20), listOf(info.width, info.height, info.fps, info.totalFrames, info.videoWidth, info.videoHeight))
        assertEquals(PointRect(1, 2, 3, 4), info.alphaPointRect)
        assertEquals(PointRect(5, 6, 7, 8), info.rgbPointRect)
        assertFalse(info.isMix)
        assertEquals(listOf("a"), info.imageTags)

        file.writeBytes(box("ftyp", ByteArray(4)) + box("mdat", ByteArray(4)))
        // Without a vapc box, read returns null. A vapc with missing info fields throws
        // JSONException, and a missing file throws IOException.
        assertNull(VideoInfo.read(file))
        file.writeBytes(box("vapc", """{"info":{"w":1}}""".toByteArray()))
        assertTrue(runCatching { VideoInfo.read(file) }.exceptionOrNull() is JSONException)
        assertTrue(runCatching { VideoInfo.read(File(folder.root, "none")) }.exceptionOrNull() is java.io.IOException)
    }
}
