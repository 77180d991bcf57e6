/*
 * Builds one of several unrelated setups inside six loosely typed fields, picked by which
 * constructor runs: a list of distinct use cases with effects and a frame-rate range, zoom
 * tracking over a camera control, or exposure state. Later calls read the fields back by casting,
 * so a method works only on an instance whose fields hold the types it expects. The zoom
 * constructor must run before updateLiveData, because it stores the MutableLiveData that
 * updateLiveData writes to. getSupplier relies on a cache map and a data source factory that the
 * caller assigns through the public fields.
 */
package app.camera

import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.os.Looper
import android.util.Range
import androidx.lifecycle.MutableLiveData
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.rtsp.RtspMediaSource
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import app.compat.CharacteristicsCompat
import app.concurrent.Completer
import app.camera.core.OperationCanceledException
import app.core.UseCase
import app.datasource.DataSourceFactory
import app.executor.SerialExecutor
import app.feature.Feature
import app.featurecheck.FeatureSupport
import app.framerate.FrameRateDefaults
import app.logging.CameraLog as Logger
import app.task.CameraControlImpl
import app.task.CaptureResultListener
import app.task.ExposureStateImpl
import app.task.RangeZoomImpl
import app.task.ZoomCaptureCallback
import app.task.ZoomImpl
import app.task.ZoomStateImpl
import app.usecasetype.UseCaseType
import app.zoom.ZoomStateSnapshot
import com.google.common.base.Supplier
import org.json.JSONArray
import org.json.JSONObject

/**
 * The same field holds a different type depending on the constructor. For example, keyWordList is
 * a use-case list, a zoom LiveData or a pending Completer, so a cast that matches one setup throws
 * ClassCastException on another.
 */
class CaptureConfig {

    /**
     * Both camera constructors set this to false, and the use-case constructor sets it to true
     * once it finishes.
     */
    var isHit: Boolean = false
    var keyWord: Any? = null
    var text: Any? = null
    var wordType: Any? = null
    var keyWordList: Any? = null
    var numberList: Any? = null

    /**
     * Leaves every field null or false, so the caller must assign the fields that a later method
     * casts before calling it.
     */
    constructor() {

    }

    /**
     * Duplicate use cases are removed before they are stored. For example, the list [a, b, a]
     * becomes [a, b] in keyWordList, and the order of first appearance is kept.
     */
    constructor(useCases: List<UseCase>, effects: List<*>, targetHighSpeedFrameRate: Range<*>) {
        val requiredFeatures = emptySet<Feature>()
        val preferredFeatures = emptyList<Feature>()
        keyWord = effects
        text = requiredFeatures
        wordType = preferredFeatures
        val distinctUseCases = useCases.distinct()
        keyWordList = distinctUseCases
        if (requiredFeatures.isNotEmpty() || preferredFeatures.isNotEmpty()) {
            for (featureType in requiredFeatures.map { it.featureType }.distinct()) {
                val conflicting = requiredFeatures.filter { it.featureType == featureType }
                require(conflicting.size <= 1) { "requiredFeatures has conflicting feature values: $conflicting" }
            }
            require(preferredFeatures.distinct().size == preferredFeatures.size) {
                "Duplicate values in preferredFeatures($preferredFeatures)"
            }
            val duplicates = requiredFeatures.intersect(preferredFeatures)
            require(duplicates.isEmpty()) {
                "requiredFeatures and preferredFeatures have duplicate values: $duplicates"
            }
            for (useCase in distinctUseCases) {
                require(FeatureSupport.useCaseTypeOf(useCase) != UseCaseType.UNDEFINED) {
                    "$useCase is not supported with feature combination"
                }
            }
            require(effects.isEmpty()) { "Effects aren't supported with feature combination yet" }
        }
        numberList = targetHighSpeedFrameRate
        isHit = true
    }

    /**
     * Uses no effects and the unspecified high-speed frame-rate default.
     */
    constructor(useCases: List<UseCase>) : this(useCases, emptyList<Any>(), FrameRateDefaults.FRAME_RATE_RANGE_UNSPECIFIED)

    // kind 2 sets up zoom state tracking; any other kind sets up exposure state
    constructor(cameraControl: CameraControlImpl, characteristics: CharacteristicsCompat, executor: SerialExecutor, kind: Int) {
        // Both branches keep the camera control in keyWord, which cancelPending later casts back
        // to CameraControlImpl to remove a listener.
        when (kind) {
            2 -> {
                isHit = false
                // The callback receives this instance, and updateLiveData is the method that
                // pushes zoom snapshots into keyWordList.
                val captureCallback = ZoomCaptureCallback(this)
                keyWord = cameraControl
                text = executor
                val zoomImpl = createZoomControl(characteristics)
                numberList = zoomImpl
                // The state is created with the bounds reported by the chosen zoom implementation
                // and then set to a 1.0 ratio. This gives the LiveData a defined starting snapshot
                // before any capture result arrives.
                val zoomState = ZoomStateImpl(zoomImpl.getMaxZoom(), zoomImpl.getMinZoom())
                wordType = zoomState
                zoomState.setZoomRatio(1.0f)
                keyWordList = MutableLiveData(ZoomStateSnapshot.of(zoomState))
                // The listener is registered last, after keyWordList holds the LiveData, so any
                // callback that reaches updateLiveData finds it already set.
                cameraControl.addCaptureResultListener(captureCallback)
            }
            else -> {
                isHit = false
                keyWord = cameraControl
                // In this branch text holds the exposure state and wordType holds the executor,
                // the reverse of the zoom branch.
                text = ExposureStateImpl(characteristics)
                wordType = executor
            }
        }
    }

    // Caches one media source factory supplier per content type
    fun getSupplier(contentType: Int): Supplier<*> {
        @Suppress("UNCHECKED_CAST")
        val cache = text as HashMap<Int, Supplier<*>>
        // If a supplier was already built for this content type, it is returned again, so repeated
        // calls share one supplier.
        val cached = cache[contentType]
        if (cached != null) {
            return cached
        }
        val dataSourceFactory = keyWordList as DataSourceFactory
        // Content types 0 to 4 each map to one supplier. Only the RTSP case is built without the
        // data source factory, and any other value throws.
        val supplier: Supplier<*> = when (contentType) {
            0 -> FactorySupplier(
                DashMediaSource.Factory::class.java.asSubclass(MediaSourceFactory::class.java),
                dataSourceFactory,
                0
            )
            1 -> FactorySupplier(
                SsMediaSource.Factory::class.java.asSubclass(MediaSourceFactory::class.java),
                dataSourceFactory,
                1
            )
            2 -> FactorySupplier(
                HlsMediaSource.Factory::class.java.asSubclass(MediaSourceFactory::class.java),
                dataSourceFactory,
                2
            )
            3 -> ConstructorSupplier(
                RtspMediaSource.Factory::class.java.asSubclass(MediaSourceFactory::class.java),
                0
            )
            // This case passes the whole config as the supplier source, with its own index.
            4 -> FactorySupplier(this, dataSourceFactory, 3)
            else -> throw IllegalArgumentException(
                io.flutter.plugins.firebase.auth.f.j(contentType, "Unrecognized contentType: ")
            )
        }
        // The supplier is stored only after it has been built, so an unrecognized type throws
        // without adding anything to the cache.
        cache[contentType] = supplier
        return supplier
    }

    // Sets the value directly on the main thread, posts it otherwise
    fun updateLiveData(state: ZoomStateSnapshot) {
        val looper = Looper.myLooper()
        val mainLooper = Looper.getMainLooper()
        @Suppress("UNCHECKED_CAST")
        val liveData = keyWordList as MutableLiveData<ZoomStateSnapshot>
        // LiveData allows setValue only on the main thread. From any other thread postValue is
        // used instead, and observers then see the value on a later main-loop turn.
        if (looper == mainLooper) {
            liveData.value = state
            return
        }
        liveData.postValue(state)
    }

    companion object {
        @JvmStatic
        fun createZoomControl(characteristics: CharacteristicsCompat): ZoomImpl {
            // The zoom-ratio range key exists only from Android R onward, so older devices go
            // straight to the fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val range = try {
                    characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE) as Range<*>?
                } catch (err: AssertionError) {
                    Logger.warn("ZoomControl", "AssertionError, fail to get camera characteristic.", err)
                    null
                }
                // A non-null range selects the range-based zoom control. Otherwise the code falls
                // through to the shared fallback below.
                if (range != null) {
                    return RangeZoomImpl(characteristics)
                }
            }
            return com.google.firebase.messaging.v_2(characteristics, 3)
        }
    }

    /**
     * Returns null instead of throwing when any step fails, such as a cast that does not match
     * what the field holds.
     */
    fun toJson(): String? {
        try {
            val json = JSONObject()

            // Because org.json removes a key whose value is null, null fields are absent from the
            // output.
            json.put("isHit", isHit)
            json.put("keyWord", keyWord as String?)
            json.put("text", text as String?)
            json.put("wordType", wordType as String?)
            val keyWords = keyWordList as List<*>?
            if (keyWords != null) {
                // An empty list is left out of the output, the same as a null list.
                if (keyWords.size > 0) {

                    val array = JSONArray()
                    for (item in keyWords) {

                        array.put(item as String?)
                    }
                    json.put("keyWordList", array)
                }
            }
            val numbers = numberList as List<*>?
            if (numbers != null) {
                if (numbers.size > 0) {

                    val array = JSONArray()
                    for (item in numbers) {

                        array.put(item as Int?)
                    }
                    json.put("numberList", array)
                }
            }

            return json.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Calling this twice is harmless, because each field is cleared after it is handled, so the
     * second call finds nothing to cancel.
     */
    fun cancelPending() {

        (keyWordList as Completer?)?.let {
            // The pending completer is failed so that whoever waits on it gets the cancellation
            // instead of waiting forever.
            it.setException(OperationCanceledException("Cancelled by another setExposureCompensationIndex()"))
            keyWordList = null
        }
        (numberList as CaptureResultListener?)?.let {
            (keyWord as CameraControlImpl).removeCaptureResultListener(it)

            // The listener is removed from the camera control kept in keyWord before the field is
            // cleared.
            numberList = null
        }
    }
}
