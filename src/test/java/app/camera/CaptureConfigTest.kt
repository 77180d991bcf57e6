/*
 * Exercises CaptureConfig, whose general-purpose fields (isHit, keyWord, text, keyWordList,
 * numberList, wordType) take different roles depending on the constructor used or on what a test
 * assigns to them. The camera-backed cases build a CameraControlImpl from shadowed characteristics
 * and run all work on the calling thread through an inline executor. Because of that, results can
 * be checked right after each call. Other cases fill the fields by hand to cover supplier caching,
 * LiveData updates, JSON output and the cancellation of a pending request.
 */
package app.camera

import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.os.Looper
import android.util.Range
import androidx.lifecycle.MutableLiveData
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.rtsp.RtspMediaSource
import app.camera.core.OperationCanceledException
import app.compat.CharacteristicsCompat
import app.concurrent.Completer
import app.core.UseCase
import app.datasource.DataSourceFactory
import app.executor.SerialExecutor
import app.framerate.FrameRateDefaults
import app.task.*
import app.zoom.ZoomStateSnapshot
import com.google.firebase.messaging.v_2
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.util.concurrent.ExecutionException

@RunWith(RobolectricTestRunner::class)
class CaptureConfigTest {
    /**
     * Runs each task inline on the caller, so any queued work has already run when the next
     * assertion executes.
     */
    private val executor = SerialExecutor { it.run() }

    /**
     * Builds characteristics with a 4000x3000 active array, a 4x maximum digital zoom and an
     * exposure compensation range of -2..2. The zoom ratio range is set only when one is given,
     * and that choice decides whether zoom goes through RangeZoomImpl or through sensor cropping.
     */
    private fun characteristics(zoomRange: Range<Float>?): CharacteristicsCompat {
        val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(chars).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 4000, 3000))
        shadowOf(chars).set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f)
        shadowOf(chars).set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, Range(-2, 2))
        if (zoomRange != null) shadowOf(chars).set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, zoomRange)
        return CharacteristicsCompat(chars)
    }

    @Test
    fun useCaseConstructorDropsDuplicatesAndDefaultsTheRest() {
        val preview = UseCase("preview")
        val capture = UseCase("capture")
        // The repeated preview is dropped and first-seen order is kept, so the list becomes
        // [preview, capture]. The other fields get defaults, and numberList is compared by
        // identity with the shared unspecified constant.
        val config = CaptureConfig(listOf(preview, capture, preview))
        assertEquals(listOf(preview, capture), config.keyWordList)
        assertEquals(emptyList<Any>(), config.keyWord)
        assertSame(FrameRateDefaults.FRAME_RATE_RANGE_UNSPECIFIED, config.numberList)
        assertTrue(config.isHit)
    }

    @Test
    fun zoomRoleTracksStateAndListensForResults() {
        val control = CameraControlImpl(characteristics(Range(0.6f, 8f)), executor)
        val zoom = control.captureConfig
        // A ratio range of 0.6..8 selects RangeZoomImpl, and the min and max of the state come
        // straight from that range.
        assertTrue(zoom.numberList is RangeZoomImpl)
        val state = zoom.wordType as ZoomStateImpl
        assertEquals(8f, state.maxZoomRatio)
        assertEquals(0.6f, state.minZoomRatio)
        assertEquals(ZoomStateSnapshot.of(state), (zoom.keyWordList as MutableLiveData<*>).value)
        // Exactly one waiter shows that construction registered a single result listener on the
        // session callback.
        assertEquals(1, control.sessionCallback.waiters.size)
        assertFalse(zoom.isHit)
    }

    @Test
    fun zoomWithoutRatioRangeCropsTheSensor() {
        val zoom = CameraControlImpl(characteristics(null), executor).captureConfig
        val impl = zoom.numberList as v_2
        // The maximum comes from the 4x digital zoom limit set in the characteristics.
        assertEquals(4f, impl.getMaxZoom())
        impl.setZoomRatio(2f, Completer())
        // At ratio 2 the crop is half of 4000x3000 in each direction, so 2000x1500, and it is
        // centred. Left is (4000-2000)/2 = 1000 and top is (3000-1500)/2 = 750, which gives right
        // 3000 and bottom 2250.
        assertEquals(Rect(1000, 750, 3000, 2250), impl.getCropSensorRegion())
    }

    @Test
    fun exposureRole() {
        val chars = characteristics(null)
        val control = CameraControlImpl(chars, executor)
        val config = CaptureConfig(control, chars, executor, 0)
        // The exposure state's range is the compensation range that was put into the
        // characteristics.
        assertEquals(Range(-2, 2), (config.text as ExposureStateImpl).range)
    }

    @Test
    fun suppliersAreCachedPerContentTypeAndUnknownTypesRefused() {
        // This factory fails if it is ever opened, so the test also shows that building suppliers
        // and factories never opens a data source.
        val dataSource = DataSourceFactory { error("not opened") }
        val config = CaptureConfig().apply { text = HashMap<Int, Any>(); keyWordList = dataSource }
        val dash = config.getSupplier(0)
        // Asking twice for type 0 returns the same supplier instance, which shows suppliers are
        // cached per content type.
        assertSame(dash, config.getSupplier(0))
        val factory = dash.get() as DashMediaSource.Factory
        assertSame(dataSource, factory.dataSourceFactory)
        assertTrue(config.getSupplier(3).get() is RtspMediaSource.Factory)
        // Comparing javaClass requires exactly MediaSourceFactory for type 4, not a subclass of
        // it.
        assertEquals(MediaSourceFactory::class.java, config.getSupplier(4).get()!!.javaClass)
        // Type 7 has no supplier and fails with a message that names the type.
        val error = runCatching { config.getSupplier(7) }.exceptionOrNull()
        assertEquals("Unrecognized contentType: 7", error?.message)
    }

    @Test
    fun liveDataIsSetOnTheMainThreadAndPostedOffIt() {
        val config = CaptureConfig().apply { keyWordList = MutableLiveData<ZoomStateSnapshot>() }
        val live = config.keyWordList as MutableLiveData<*>
        val first = ZoomStateSnapshot(1f, 4f, 1f, 0f)
        // On the test's main thread the value is set at once.
        config.updateLiveData(first)
        assertSame(first, live.value)
        val later = ZoomStateSnapshot(2f, 4f, 1f, 1f / 3)
        val latest = ZoomStateSnapshot(3f, 4f, 1f, 2f / 3)
        Thread { config.updateLiveData(later); config.updateLiveData(latest) }.apply { start(); join() }
        // The value is still the first one, because both background updates wait on the main
        // looper.
        assertSame(first, live.value)
        // Running the queued main-looper work delivers the pending update, and only the latest
        // value is left.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(latest, live.value)
    }

    @Test
    fun toJsonWritesStringsAndNonEmptyListsOrGivesNull() {
        val config = CaptureConfig().apply {
            isHit = true; keyWord = "hello"; text = "hello world"; keyWordList = listOf("a", "b"); numberList = emptyList<Int>()
        }
        // Keys appear in the order isHit, keyWord, text, keyWordList, and the empty numberList is
        // left out.
        assertEquals("""{"isHit":true,"keyWord":"hello","text":"hello world","keyWordList":["a","b"]}""", config.toJson())
        config.numberList = listOf(3, 4)
        // A non-empty numberList is written as the last key.
        assertTrue(config.toJson()!!.endsWith(""""numberList":[3,4]}"""))
        // A config built from use cases gives null instead of a JSON string.
        assertNull(CaptureConfig(listOf(UseCase("preview"))).toJson())
    }

    @Test
    fun cancelPendingFailsTheCompleterAndDropsTheListener() {
        val control = CameraControlImpl(characteristics(null), executor)
        val completer = Completer()
        val listener = CaptureResultListener()
        control.addCaptureResultListener(listener)
        val config = CaptureConfig().apply { keyWord = control; keyWordList = completer; numberList = listener }
        // Cancelling fails the completer with OperationCanceledException, removes the listener
        // from the control's waiters and clears both fields.
        config.cancelPending()
        // Future.get wraps the failure in ExecutionException, so the cancellation type is checked
        // on its cause.
        val cause = runCatching { completer.future.get() }.exceptionOrNull() as ExecutionException
        assertTrue(cause.cause is OperationCanceledException)
        assertFalse(listener in control.sessionCallback.waiters)
        assertNull(config.keyWordList)
        assertNull(config.numberList)
        // A second call, made with both fields already null, must not throw.
        config.cancelPending()
    }
}
