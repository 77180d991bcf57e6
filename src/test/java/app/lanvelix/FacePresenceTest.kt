/*
 * These tests cover the face-presence channel from submit to result. An image goes in either as a
 * file path or as a raw luma plane, detection runs, and getFacePresence reports detected and
 * count. The expected count equals the number of bright squares drawn on a dark image.
 * FaceDetectPipeline.inFlight and lastSubmitMillis are static state that make a submit skip
 * detection, so clear() resets both before every test. Helpers zero lastSubmitMillis before any
 * submit that must be analysed.
 */
package app.lanvelix

import android.graphics.*
import android.os.Looper
import com.yoolive.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FacePresenceTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Before
    fun clear() {
        // Without this reset, a test that left inFlight true or a recent lastSubmitMillis would
        // make the next test skip its first submit.
        FaceDetectPipeline.inFlight.set(false)
        FaceDetectPipeline.lastSubmitMillis.set(0)
    }

    private fun call(method: String, args: Map<String, Any?> = emptyMap()): Any? {
        // The reply value is read after a single idle of the main looper, so the detection result
        // must be in place by then for this call and the next getFacePresence.
        val reply = activity.flutterEngine!!.dartExecutor.callFromDart(MainActivity.FACE_PRESENCE_CHANNEL, method, args)
        shadowOf(Looper.getMainLooper()).idle() // the detector's listeners run on the main looper
        return reply.value
    }

    /** A dark 200x200 PNG with a bright 60x60 square for each given corner. */
    private fun photo(vararg corners: Pair<Int, Int>): String {
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        val paint = Paint().apply { color = Color.WHITE }
        // Each pair is a top-left corner. 10 to 10 and 120 to 120 therefore draw two separate
        // 60x60 squares.
        corners.forEach { (x, y) -> Canvas(bitmap).drawRect(x.toFloat(), y.toFloat(), x + 60f, y + 60f, paint) }
        val file = File.createTempFile("face", ".png", activity.cacheDir)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    private fun presence() = call("getFacePresence")
    private fun count() = (presence() as Map<*, *>)["count"]

    @Test
    fun imagePathIsDetectedThrottledAndReset() {
        // A submit with two squares answers true, then reports count 2. inFlight is false
        // afterwards, so the claim ends with the detection.
        assertEquals(true, call("submitImagePath", mapOf("path" to photo(10 to 10, 120 to 120), "rotation" to 0)))
        assertEquals(mapOf("detected" to true, "count" to 2), presence())
        assertFalse(FaceDetectPipeline.inFlight.get())
        // Within a second the next image is skipped but still answers true.
        assertEquals(true, call("submitImagePath", mapOf("path" to photo())))
        // The count is still 2, so the blank image was never analysed.
        assertEquals(2, count())

        // reset clears the result to not detected with count 0. The next submit is analysed within
        // the same second, so reset also clears the throttle.
        assertEquals(true, call("reset"))
        assertEquals(mapOf("detected" to false, "count" to 0), presence())
        call("submitImagePath", mapOf("path" to photo(70 to 70)))
        assertEquals(1, count())
    }

    @Test
    fun badImagePathsAnswerFalseAndReleaseTheClaim() {
        val empty = File(activity.cacheDir, "empty.png").apply { writeBytes(ByteArray(0)) }.path
        val text = File(activity.cacheDir, "text.png").apply { writeText("not an image") }.path
        // An empty path, a missing file, a zero-byte file and a text file each answer false and
        // leave inFlight false. lastSubmitMillis is zeroed each time so throttling cannot be what
        // rejects them.
        for (path in listOf("", "/no/such/file.png", empty, text)) {
            FaceDetectPipeline.lastSubmitMillis.set(0)
            assertEquals(path, false, call("submitImagePath", mapOf("path" to path)))
            assertFalse(FaceDetectPipeline.inFlight.get())
        }
    }

    @Test
    fun inFlightDetectionSkipsWithoutMovingTheWindow() {
        // With inFlight already set, the submit answers true without analysing, and
        // lastSubmitMillis stays 0. A skipped submit therefore does not start a new throttle
        // window.
        FaceDetectPipeline.inFlight.set(true)
        assertEquals(true, call("submitImagePath", mapOf("path" to photo(10 to 10))))
        assertEquals(0L, FaceDetectPipeline.lastSubmitMillis.get())
    }

    /** A 64x64 luma plane, row stride [stride], dark except rows [rows] of the image and any padding. */
    private fun yPlane(stride: Int, rows: IntRange, padding: Byte = 0): ByteArray =
        ByteArray(stride * 64) { i -> if (i % stride >= 64) padding else if (i / stride in rows) (-1).toByte() else 0.toByte() }

    private fun submitY(y: ByteArray, stride: Int, rotation: Int = 0): Any? {
        // Zeroing the timestamp lets several submits in one test all be analysed.
        FaceDetectPipeline.lastSubmitMillis.set(0)
        return call("submitYPlane", mapOf("y" to y, "width" to 64, "height" to 64, "yStride" to stride, "rotation" to rotation))
    }

    @Test
    fun yPlaneDropsStridePaddingAndShortInputStaysDark() {
        // yPlane puts byte index i in row i / stride and column i % stride. Columns 64 and above
        // are padding, and -1 is the brightest byte, 0xFF. Here rows 20 to 40 are bright across
        // the full width, giving one detection.
        assertEquals(true, submitY(yPlane(64, 20..40), 64))
        assertEquals(1, count())
        // Bright padding is not copied: only the dark pixels count.
        submitY(yPlane(80, 70..70, padding = -1), 80)
        // Row 70 lies beyond the 64 image rows, so only the padding is bright. Keeping the first
        // 64 bytes of each 80-byte row leaves a dark image with count 0.
        assertEquals(0, count())
        submitY(yPlane(80, 10..30, padding = -1), 80)
        // The same bright padding with rows 10 to 30 bright counts 1, so the row copy follows the
        // stride.
        assertEquals(1, count())
        // Input that stops at row 32 leaves the bright lower half of the image out.
        submitY(yPlane(64, 40..60).copyOf(64 * 32), 64)
        // copyOf(64 * 32) keeps rows 0 to 31 only. The band at rows 40 to 60 never arrives, and
        // the count is 0.
        assertEquals(0, count())
        submitY(yPlane(80, 40..60).copyOf(80 * 32), 80)
        // With stride 80 the cut is 80 * 32 bytes, which is again 32 rows. Padding here stays
        // dark.
        assertEquals(0, count())
    }

    @Test
    fun yPlaneRejectsMissingInputAndReleasesClaimWhenImageFails() {
        // A missing y array, or a missing width, answers false at once.
        assertEquals(false, call("submitYPlane", mapOf("width" to 64, "height" to 64)))
        assertEquals(false, call("submitYPlane", mapOf("y" to ByteArray(10), "height" to 64)))
        // The detector refuses a 45 degree rotation; the claim is released.
        assertEquals(true, submitY(yPlane(64, 0..63), 64, rotation = 45))
        assertFalse(FaceDetectPipeline.inFlight.get())
    }
}
