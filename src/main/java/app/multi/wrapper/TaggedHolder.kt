/*
 * Packs many unrelated roles into one class: an integer tag and two untyped slots, primary and
 * secondary, decide what an instance holds and how it behaves. Each secondary constructor sets the
 * tag and fills the slots, and later calls cast those slots to what their role expects, so calling
 * a method meant for another role fails with ClassCastException. The roles include a MediaPlayer
 * adapter, Camera2 manager and capture-session adapters, registries of primitive constructors and
 * wrappers, keystore-backed key unwrapping, stream-spec suggestion for camera use cases and
 * Reed-Solomon check-symbol encoding. They also include callbacks for futures, downloads, network
 * detection and login. Methods such as get, toString, onSuccess and onFailure switch on tag, so
 * one callback object can close a camera, finish a capture request or configure a video encoder
 * depending on how it was built.
 */
package app.multi.wrapper

import adapters.FutureBridge
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.MediaFormat
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Pair
import android.util.Range
import android.view.Surface
import androidx.lifecycle.E_2
import audio.context.AudioContextAndroid as AudioSettings
import backends.BackendRegistry
import backends.CreationContext
import backends.InstanceProvider
import callback.ResultCallback
import camera2.AvailabilityListener
import camera2.CameraController
import camera2.CaptureCallbackWrapper
import camera2.FailureNotifier
import app.task.TaskRunnable as ObserverSwap
import camera2.SessionEntry
import camera2.StateCallbackWrapper
import camera2.StateOrdinals
import camera2.SurfaceCombinations
import camera2.TaskHandle
import camera2.UseCaseConfigSource
import cameraapi.ManagerApi
import cameracompat.AvailabilityWrapper
import cameracompat.CameraAccessFailure
import cameracore.BoundUseCase
import cameracore.CameraStateValue
import app.capture.CaptureFailure
import cameraimpl.AttachedSurface
import cameraimpl.CameraInfoSource
import cameraimpl.CameraSetup
import cameraimpl.CaptureConfigEntry
import cameraimpl.ConfigFactory
import cameraimpl.ObservableSource
import cameraimpl.ObserverEntry
import cameraimpl.ObserverRemoval
import cameraimpl.PreviewOptions
import cameraimpl.StateObserver
import cameraimpl.StateSource
import cameraimpl.StreamSpecData
import cameraimpl.SurfaceSpec
import cameraimpl.UseCaseOptions
import capture.CaptureInput
import capture.CaptureRequestTask
import capture.ProcessingRequest
import capture.RequestError
import capture.RequestState
import clocks.UptimeClock
import clocks.WallClock
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.ListenableFuture
import contexts.ContextHolder
import detection.CompletionNotifier
import detection.DetectionTask
import detection.StepHolder
import downloads.DownloadProcessor
import encoders.EncoderHandle
import encoders.EncoderImpl
import engines.EngineLoader
import app.executor.SerialExecutor
import executors.SharedExecutors
import executors.WrappedExecutor
import futures.CompletionRunnable
import futures.FutureHelpers
import futures.ResultListener
import galois.GaloisField
import galois.GaloisPoly
import geometry.Rects
import quavivio.decode.HandlerHolder
import inject.InstanceSource
import lazyref.LazyValue
import lists.ListHelper
import app.logging.CameraLog as CamLog
import login.BaseLoginHandler
import login.LoginHandler
import app.login.LoginRequest
import packages.PreloadKind
import player.BufferingListener
import player.CompletionListener
import player.ErrorListener
import player.MediaPlayerApi
import player.PlayerWrapper
import player.PreparedListener
import player.SeekCompleteListener
import app.checks.SudErrorMapper as Checks
import preload.DownloadEntry
import preload.PreloadTask
import preload.ValueHolder
import primitives.PrimitiveTarget
import providers.ProviderApi
import app.recorder.SurfaceRequestTask as EncoderSetupCallback
import recording.EncoderStateListener
import recording.RecorderState
import recording.RecordingRecord
import recording.StatusEvent
import recording.VideoRecorder
import registry.ConstructorEntry
import registry.ConstructorKey
import registry.RegistrySnapshot
import registry.RequestTracker
import reports.ReportEvent
import resolvers.FetchResolver
import responses.ResponseCallback
import retry.RetrySetup
import runnables.BoundRunnable
import runtimes.RuntimeLoader
import app.transport.store.EventStore as EventStoreApi
import scheduling.SchedulerConfigs
import scheduling.SchedulerSetup
import app.video.Recording as EncoderSession
import settings.SettingsStore
import sources.AudioSource
import state.StateStore
import state.StateView
import streamspec.ConfigPair
import streamspec.SizeResolver
import streamspec.StreamSpecUtil
import surfaces.CaptureTypes
import tasks.TaskTracker
import tech.sud.gip.base.ThreadUtils
import tech.sud.gip.core.GameInfo
import tech.sud.gip.core.network.detection.NetworkDetectionStatus
import tech.sud.gip.core.network.detection.NetworkDetectionStep
import tech.sud.gip.core.network.detection.NetworkDetectionStepResult
import tech.sud.gip.logger.SudLogger
import tech.sud.logger.LogUtils
import threading.MainThread
import work.JobSink
import work.JobSource
import java.math.BigInteger
import java.security.GeneralSecurityException
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.spec.AlgorithmParameterSpec
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.security.auth.x500.X500Principal

/**
 * The tag is fixed at construction, but primary and secondary stay mutable because several roles
 * fill or replace them after the primary constructor runs, as in setSurfaceManager, addProperty
 * and cancelTimer. Each implemented interface works only for the role whose slot layout it casts
 * to; most MediaPlayerApi methods, for example, need the tag-18 layout with a MediaPlayer in
 * primary.
 */
class TaggedHolder(
    @JvmField val tag: Int,
    @JvmField var primary: Any?,
    @JvmField var secondary: Any?,
) : ResultListener<Any?>,
    ResultCallback,
    ProviderApi<Any>,
    InstanceSource<Any>,
    MediaPlayerApi,
    ObservableSource<Any?>,
    ManagerApi,
    OnCompleteListener<Any?> {
    companion object {
        @JvmField
        var sharedInstance: TaggedHolder? = null
    }

    /**
     * Media player role (tag 18): primary gets a fresh MediaPlayer and secondary the wrapper.
     * Every event listener is built around the same wrapper, so prepared, completion, seek, error
     * and buffering events all reach it, and the wrapper's current audio settings are applied
     * before any data source is set.
     */
    constructor(wrappedPlayer: PlayerWrapper) : this(tag = 18, primary = null, secondary = null) {
        secondary = wrappedPlayer
        val mp = MediaPlayer()
        mp.setOnPreparedListener(PreparedListener(wrappedPlayer))
        mp.setOnCompletionListener(CompletionListener(wrappedPlayer))
        mp.setOnSeekCompleteListener(SeekCompleteListener(wrappedPlayer))
        mp.setOnErrorListener(ErrorListener(wrappedPlayer))
        mp.setOnBufferingUpdateListener(BufferingListener(wrappedPlayer))
        val attributes = wrappedPlayer.audioSettings
        mp.setAudioAttributes(attributes.toAudioAttributes())
        primary = mp
    }

    /**
     * Tag-only construction: tags 10, 19 and 29 get their maps (plus a lock or state holder) here,
     * and any other tag leaves both slots null for the caller to fill later.
     */
    constructor(tag: Int) : this(tag, null, null) {
        when (tag) {
            10 -> {
                secondary = ReentrantLock()
                primary = LinkedHashMap<Any?, Any?>()
            }

            19 -> {
                secondary = E_2<Any?>()
                primary = HashMap<Any?, Any?>()
            }

            29 -> {
                primary = HashMap<Any?, Any?>()
                secondary = HashMap<Any?, Any?>()
            }
        }
    }

    /**
     * Generic form with swapped order: the first argument goes to secondary and the third to
     * primary.
     */
    constructor(second: Any?, tag: Int, first: Any?, flag: Boolean) : this(tag, first, second)

    constructor(c1: CameraController) : this(2, c1, null)

    /**
     * Tag 3: secondary holds the state source, and primary holds a new state holder seeded through
     * postValue with CameraStateValue(5, null).
     */
    constructor(source: StateSource) : this(3, null, source) {
        val state: androidx.lifecycle.C_2<Any?> = E_2()
        primary = state
        state.postValue(CameraStateValue(5, null))
    }

    /**
     * Tag 4: primary is a counter starting at 0, kept next to the executor in secondary.
     */
    constructor(executor: SerialExecutor) : this(4, AtomicInteger(0), executor)

    /**
     * Tag 5: captureBurst, repeatBurst and setRepeatingRequest use the session in secondary and
     * the handler held by primary's HandlerHolder.
     */
    constructor(session: CameraCaptureSession, holder: HandlerHolder) : this(5, holder, session)

    /**
     * Tag 6: secondary is the system CameraManager (null if the service is absent). Primary's
     * ValueHolder is read with first as the map from callbacks to availability wrappers and second
     * as the Handler passed to camera calls.
     */
    constructor(context: Context, manager: ValueHolder) : this(6, null, null) {
        secondary = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager?
        primary = manager
    }

    /**
     * Tag 29: the snapshot's maps are copied, so later calls to registerPrimitiveConstructor and
     * registerPrimitiveWrapper change only this holder's maps, never the snapshot.
     */
    constructor(snapshot: RegistrySnapshot) : this(29, null, null) {
        primary = HashMap(snapshot.constructors)
        secondary = HashMap(snapshot.wrappers)
    }

    constructor(source: JobSource, sink: JobSink) : this(9, sink, source) {
        val store = StateStore()
        StateView(store)
    }

    /**
     * Tag 13: features go to primary and use cases to secondary, the order in which toString
     * prints them.
     */
    constructor(useCases: Set<*>, features: Set<*>) : this(tag = 13, features, useCases)

    /**
     * Tag 12: the generator cache starts with the constant polynomial 1, the generator for zero
     * check symbols. encode extends the cache on demand, so index d always holds the degree-d
     * generator.
     */
    constructor(galoisField: GaloisField) : this(12, ArrayList<Any?>(), galoisField) {
        (primary as ArrayList<Any?>).add(GaloisPoly(galoisField, intArrayOf(1)))
    }

    /**
     * Tag 0: the alias goes to secondary. Primary starts null and is filled lazily by addProperty,
     * and buildCameraInfo reads both slots.
     */
    constructor(alias: String) : this(0, null, alias)

    /**
     * Tag 23: primary must be set through setSurfaceManager before computeSuggestedStreamSpecs
     * runs, because that method checks it is non-null whenever there are use cases to process.
     */
    constructor(useCaseConfigFactory: UseCaseConfigSource) : this(23, null, useCaseConfigFactory)

    /**
     * Context-based roles. Tag 26 builds two ValueHolders over one SettingsStore. Any other tag
     * sets up the keystore role: primary is the context, secondary the alias derived from it, and
     * an RSA pair is generated only when the alias has no key yet, so constructing the holder
     * again reuses the stored pair.
     */
    constructor(context: Context, tag: Int) : this(tag, primary = null, secondary = null) {
        when (tag) {
            26 -> {
                val settings = SettingsStore(context, 1)
                secondary = ValueHolder(context, settings, 19)
                primary = ValueHolder(context, settings, 10)
            }

            else -> {
                primary = context
                // getStorageKeyAlias reads primary, so primary must already hold the context when
                // this runs.
                val alias = getStorageKeyAlias()
                secondary = alias
                // The AndroidKeyStore provider must be loaded before any lookup, and it takes no
                // stream or password.
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                if (keyStore.getKey(alias, null) == null) {
                    // The default locale is switched to English only while the key is generated
                    // and is restored in finally, so a failing generation does not leave the
                    // process on the changed locale.
                    val locale = Locale.getDefault()
                    try {
                        setLocale(Locale.ENGLISH)
                        val start = Calendar.getInstance()
                        val end = Calendar.getInstance()
                        end.add(Calendar.YEAR, 25)
                        // generateKeyPair stores the pair in the AndroidKeyStore under the spec's
                        // alias, so the returned pair object is not needed here.
                        val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
                        generator.initialize(createKeySpec(start, end))
                        generator.generateKeyPair()
                    } finally {
                        setLocale(locale)
                    }
                }
            }
        }
    }

    private fun ignoreFailure(error: Throwable) {}

    /**
     * MediaPlayer accepts a data source only in its idle state, so the player is reset first; this
     * keeps the call valid after prepare, playback or an error.
     */
    override fun setDataSourceFrom(source: AudioSource) {
        reset()
        source.applyTo(primary as MediaPlayer)
    }

    override fun setPlaybackRate(rate: Float) {
        val p = primary as MediaPlayer
        // The current PlaybackParams are read, their speed is changed, and the params are written
        // back, so the other settings in those params are kept.
        p.playbackParams = p.playbackParams.setSpeed(rate)
    }

    override fun setLooping(looping: Boolean) {
        val p = primary as MediaPlayer
        p.isLooping = looping
    }

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        val p = primary as MediaPlayer
        p.setVolume(leftVolume, rightVolume)
    }

    override fun seekTo(index: Int) {
        val p = primary as MediaPlayer
        p.seekTo(index)
    }

    override fun start() {
        val p = secondary as PlayerWrapper
        setPlaybackRate(rate = p.rate)
    }

    override fun pause() {
        val p = primary as MediaPlayer
        p.pause()
    }

    override fun stop() {
        val p = primary as MediaPlayer
        p.stop()
    }

    override fun reset() {
        val p = primary as MediaPlayer
        p.reset()
    }

    /**
     * Resetting before release returns the player to idle first. After release this holder's
     * player cannot be used again, and later calls on it fail.
     */
    override fun release() {
        val p = primary as MediaPlayer
        p.reset()
        p.release()
    }

    override fun setDataSource(url: String) {
        val task = primary as PreloadTask
        task.fail(-1, url)
    }

    override fun prepare() {
        val p = primary as MediaPlayer
        // Preparation is asynchronous: success arrives through the PreparedListener set in the
        // tag-18 constructor, and errors arrive through the ErrorListener.
        p.prepareAsync()
    }

    override fun setAudioAttributes(context: AudioSettings) {
        val p = primary as MediaPlayer
        p.setAudioAttributes(context.toAudioAttributes())
        // A partial wake lock is requested only when stayAwake is set. The application context
        // comes from the plugin held by the wrapper in secondary.
        if (context.stayAwake) {
            val appContext = (secondary as PlayerWrapper).plugin.context
            p.setWakeMode(appContext.applicationContext, PowerManager.PARTIAL_WAKE_LOCK)
        }
    }

    override fun getPosition(): Int {
        val p = primary as MediaPlayer
        return p.currentPosition
    }

    /**
     * The player reports -1 for an unknown duration, and this method returns that case as null.
     */
    override fun getDuration(): Int? {
        val p = primary as MediaPlayer
        val duration = p.duration
        return if (duration != -1) duration else null
    }

    /**
     * Counts as empty when the duration is unknown or zero: -1 from the player gives null and so
     * true, 0 gives true, and 1500 gives false.
     */
    override fun isEmpty(): Boolean {
        val duration = getDuration()
        return duration == null || duration == 0
    }

    /**
     * Cancels the scheduled task held in secondary by setting its shared flag before cancelling
     * its future with interruption. Secondary is then cleared, so a second call finds nothing and
     * does nothing.
     */
    fun cancelTimer() {
        val handle = secondary as TaskHandle?
        if (handle != null) {
            (handle.flag as AtomicBoolean).set(true)
            (handle.future as ScheduledFuture<*>).cancel(true)
        }
        secondary = null
    }

    /**
     * Tag 14 builds a CreationContext from the context holder in secondary and the registry
     * supplied by the provider in primary. Every other tag builds a SchedulerSetup, taking the
     * event store from the provider in secondary and the lazy value from primary. Each call builds
     * a new object.
     */
    override fun get(): Any {
        return when (tag) {
            14 -> {
                val context = (secondary as ContextHolder).context as Context
                val registry = (primary as InstanceProvider).get()
                CreationContext(context, registry as BackendRegistry)
            }

            else -> {
                val wallClock = WallClock(3)
                val uptimeClock = UptimeClock(3)
                val config = SchedulerConfigs.DEFAULT
                val eventStore = (secondary as InstanceProvider).get()
                SchedulerSetup(wallClock, uptimeClock, config, eventStore as EventStoreApi, primary as LazyValue)
            }
        }
    }

    /**
     * Keeps at most one entry per listener in primary's map, using the map itself as the lock.
     * Re-adding a listener deactivates its old entry before storing the new one. The swap task run
     * on the shared scheduler receives both entries, and the old one is null on a first add.
     */
    override fun addListener(executor: Executor, listener: StateObserver<in Any?>) {
        val observers = primary as HashMap<Any?, Any?>
        synchronized(observers) {
            val oldWrapper = observers[listener] as ObserverEntry?
            if (oldWrapper != null) {
                oldWrapper.active.set(false)
            }

            val wrapper = ObserverEntry(
                executor as WrappedExecutor,
                listener
            )
            observers[listener] = wrapper

            SharedExecutors.sharedScheduler().execute(ObserverSwap(this@TaggedHolder, 7, oldWrapper, wrapper))
        }
    }

    /**
     * Removing an unknown listener does nothing. Otherwise the entry is deactivated under the map
     * lock before the removal task is scheduled, so the entry is already inactive when that task
     * runs.
     */
    override fun removeListener(listener: StateObserver<in Any?>) {
        val observers = primary as HashMap<Any?, Any?>
        synchronized(observers) {
            val wrapper = observers.remove(listener) as ObserverEntry?
            if (wrapper != null) {
                wrapper.active.set(false)
                SharedExecutors.sharedScheduler().execute(ObserverRemoval(3, this@TaggedHolder, wrapper))
            }
        }
    }

    override fun createFuture(): ListenableFuture<Void?>? {
        return FutureBridge.create(FetchResolver(this, 26))
    }

    fun setSurfaceManager(cameraDeviceSurfaceManager: ValueHolder) {
        primary = cameraDeviceSurfaceManager
    }

    /**
     * Changes the process-wide default locale, which affects every thread, and also sets the
     * locale on the configuration of the context in primary.
     */
    fun setLocale(locale: Locale) {
        Locale.setDefault(locale)

        val context = primary as Context
        val config: Configuration = context.resources.configuration
        config.setLocale(locale)
        context.createConfigurationContext(config)
    }

    /**
     * Opens through the CameraManager in secondary with the Handler from primary's ValueHolder. A
     * CameraAccessException is rethrown as CameraAccessFailure, so callers handle one exception
     * type.
     */
    fun openCamera(cameraId: String, executor: SerialExecutor, callback: CameraDevice.StateCallback) {
        // Wrap the callback so that state changes are delivered through the executor.
        val deviceCallback = StateCallbackWrapper(executor, callback)

        val params = primary as ValueHolder

        try {
            val cm = secondary as CameraManager
            cm.openCamera(cameraId, deviceCallback, params.second as Handler?)
        } catch (e: CameraAccessException) {
            throw CameraAccessFailure(e)
        }
    }

    /**
     * Uses the same exception translation as openCamera; any other exception from the manager
     * passes through unchanged.
     */
    fun getCameraCharacteristics(id: String): CameraCharacteristics {
        try {
            val cm = secondary as CameraManager
            return cm.getCameraCharacteristics(id)
        } catch (e: CameraAccessException) {
            throw CameraAccessFailure(e)
        }
    }

    fun getAvailableCameras(): Set<String?> {
        return Collections.emptySet()
    }

    /**
     * One AvailabilityWrapper is kept per callback in primary's map, guarded by that map.
     * Registering the same callback twice therefore hands the same wrapper object to the
     * CameraManager, and unregisterAvailability can find it again. The CameraManager call itself
     * is made outside the lock.
     */
    fun registerAvailability(executor: SerialExecutor, callback: AvailabilityListener) {
        val params = primary as ValueHolder
        var wrapper: AvailabilityWrapper?
        synchronized(params.first as HashMap<*, *>) {
            val wrappers = params.first as HashMap<Any?, Any?>
            wrapper = wrappers[callback] as AvailabilityWrapper?
            if (wrapper == null) {
                wrapper = AvailabilityWrapper(executor, callback)
                wrappers[callback] = wrapper
            }
        }

        val cm = secondary as CameraManager
        cm.registerAvailabilityCallback(wrapper!!, params.second as Handler?)
    }

    /**
     * A null callback, or one that was never registered, leaves wrapper null, and nothing is
     * unregistered. Otherwise the wrapper is removed from the map, then marked disabled under its
     * own lock, and only after that unregistered from the CameraManager.
     */
    fun unregisterAvailability(callback: CameraManager.AvailabilityCallback?) {
        var wrapper: AvailabilityWrapper?
        if (callback != null) {
            val params = primary as ValueHolder
            synchronized(params.first as HashMap<*, *>) {
                wrapper = (params.first as HashMap<Any?, Any?>).remove(callback) as AvailabilityWrapper?
            }
        } else {
            wrapper = null
        }
        wrapper?.let {
            synchronized(it.lock) {
                it.disabled = true
            }
        }
        val cm = secondary as CameraManager
        wrapper?.let { cm.unregisterAvailabilityCallback(it) }
    }

    /**
     * Each capture method wraps the listener so its callbacks run on the given executor and passes
     * the handler from primary's HandlerHolder; the returned int is the session's capture sequence
     * id.
     */
    @Throws(CameraAccessException::class)
    fun captureBurst(
        requests: List<CaptureRequest>,
        executor: SerialExecutor,
        listener: CameraCaptureSession.CaptureCallback
    ): Int {
        val callbackWrapper = CaptureCallbackWrapper(executor, listener)
        val cs = secondary as CameraCaptureSession
        return cs.captureBurst(requests, callbackWrapper, (primary as HandlerHolder).handler as Handler?)
    }

    @Throws(CameraAccessException::class)
    fun repeatBurst(
        requests: List<CaptureRequest>,
        executor: SerialExecutor,
        listener: CameraCaptureSession.CaptureCallback
    ): Int {
        val callbackWrapper = CaptureCallbackWrapper(executor, listener)
        val cs = secondary as CameraCaptureSession
        return cs.setRepeatingBurst(requests, callbackWrapper, (primary as HandlerHolder).handler as Handler?)
    }

    fun setRepeatingRequest(
        request: CaptureRequest,
        executor: SerialExecutor,
        listener: CameraCaptureSession.CaptureCallback
    ): Int {
        val callbackWrapper = CaptureCallbackWrapper(executor, listener)
        val cs = secondary as CameraCaptureSession
        return cs.setRepeatingRequest(request, callbackWrapper, (primary as HandlerHolder).handler as Handler?)
    }

    /**
     * Registers under the key (entry's key class, PrimitiveTarget). A repeat registration is
     * accepted only if it equals the stored entry in both directions, so an asymmetric equals
     * cannot let a different entry through. An equal repeat is a no-op, and the first stored
     * object stays in place.
     */
    fun registerPrimitiveConstructor(entry: ConstructorEntry) {
        val key = ConstructorKey(entry.keyClass, PrimitiveTarget::class.java)
        val constructors = primary as HashMap<Any?, Any?>
        if (constructors.containsKey(key)) {
            val existing = constructors[key] as ConstructorEntry
            if (existing != entry || entry != existing) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal PrimitiveConstructor object for already existing object of type: $key"
                )
            }
            return
        }
        constructors[key] = entry
    }

    /**
     * Follows the same rule as registerPrimitiveConstructor, keyed by the wrapper's primitive
     * class in secondary's map. A null wrapper is rejected before any lookup.
     */
    fun registerPrimitiveWrapper(wrapper: WrapperEntry?) {
        if (wrapper == null) {
            throw NullPointerException("wrapper must be non-null")
        }
        val primitiveClass = wrapper.primitiveClass()
        val wrappers = secondary as HashMap<Any?, Any?>
        if (wrappers.containsKey(primitiveClass)) {
            val existing = wrappers[primitiveClass] as WrapperEntry
            if (existing != wrapper || wrapper != existing) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal PrimitiveWrapper object or input class object for already existing object of type$primitiveClass"
                )
            }
            return
        }
        wrappers[primitiveClass] = wrapper
    }

    /**
     * Entries are keyed by annotation type, so a second annotation of the same type replaces the
     * first. The map is created on first use.
     */
    fun addProperty(annotation: java.lang.annotation.Annotation) {
        if (primary as HashMap<*, *>? == null) {
            primary = HashMap<Any?, Any?>()
        }
        (primary as HashMap<Any?, Any?>)[annotation.annotationType()] = annotation
    }

    /*
        SECURE STORAGE
    */
    @Throws(NoSuchPaddingException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
    fun getRsaCipher(): Cipher {
        return Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround")
    }

    /**
     * Because no extra parameters are supplied, cipher.init in unwrapKey relies on the defaults of
     * the RSA/ECB/PKCS1Padding transformation.
     */
    fun getParameterSpec(): AlgorithmParameterSpec? {
        return null
    }

    /**
     * The key is limited to the settings used by getRsaCipher (ECB mode, PKCS#1 padding, SHA-256
     * digest) for encryption and decryption. Its self-signed certificate has subject CN=alias and
     * serial 1, and is valid from start to end.
     */
    fun createKeySpec(start: Calendar, end: Calendar): KeyGenParameterSpec {
        val alias = secondary as String

        return KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setCertificateSubject(X500Principal("CN=$alias"))
            .setDigests(KeyProperties.DIGEST_SHA256)
            .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
            .setCertificateSerialNumber(BigInteger.valueOf(1))
            .setCertificateNotBefore(start.time)
            .setCertificateNotAfter(end.time).build()
    }

    /**
     * Recovers an AES secret key from wrapped bytes using the private key stored under the alias
     * in secondary. A missing alias or a non-private key throws, so an absent pair surfaces here
     * instead of as a null result.
     */
    @Throws(Exception::class)
    fun unwrapKey(group: ByteArray): Key {
        // Load the key for RSA decryption.
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val keyAlias = secondary as String
        return keyStore.getKey(keyAlias, null)?.let {
            if (it is PrivateKey) {
                val cipher = getRsaCipher()
                val spec = getParameterSpec()
                cipher.init(Cipher.UNWRAP_MODE, it, spec)
                cipher.unwrap(group, "AES", Cipher.SECRET_KEY)
            } else {
                throw Exception("Not an instance of a PrivateKey")
            }
        } ?: throw Exception("No key found under alias: $keyAlias")
    }

    /**
     * The alias is the app's package name plus a fixed suffix, so each package gets its own
     * keystore entry.
     */
    fun getStorageKeyAlias(): String {
        return (primary as Context).packageName + ".FlutterSecureStoragePluginKey"
    }

    /**
     * Works in two passes. Already attached use cases keep their current specs but are also
     * described as AttachedSurface entries for the suggester, while new use cases get merged
     * configs and resolved primary specs. The camera's supported combinations then suggest specs
     * for the new configs and may return updated specs for attached surfaces. The result maps
     * every use case to its spec, and a suggested spec wins over the attached one for the same use
     * case.
     */
    fun computeSuggestedStreamSpecs(
        cameraMode: Int,
        cameraInfoInternal: CameraInfoSource,
        newUseCases: ArrayList<*>,
        attachedUseCases: List<*>,
        cameraConfig: CameraSetup,
        targetHighSpeedFrameRate: Range<*>,
    ): Map<Any?, Any?> {
        val primaryStreamSpecs = ArrayList<Any?>()
        val cameraId = cameraInfoInternal.cameraId()
        val existingAttachedUseCaseToStreamSpecMap = LinkedHashMap<Any?, Any?>()
        val existingAttachedPrimaryStreamSpecToUseCaseMap = LinkedHashMap<Any?, Any?>()
        for (useCase in attachedUseCases as List<BoundUseCase>) {
            // Every attached use case must already have a stream spec and a resolution; a missing
            // one fails with IllegalArgumentException.
            val existStreamSpec = requireNotNull(useCase.attachedStreamSpec) {
                "Attached stream spec cannot be null for already attached use cases."
            }
            val surfaceManager = checkNotNull(primary as ValueHolder?)
            val imageFormat = useCase.currentConfig.inputFormat
            val resolution = requireNotNull(useCase.attachedResolution()) {
                "Attached surface resolution cannot be null for already attached use cases."
            }
            // Primary's ValueHolder.first maps camera id to SurfaceCombinations. For an unknown id
            // surfaceSpec stays null, and the !! below throws NullPointerException.
            val combinations = (surfaceManager.first as HashMap<*, *>)[cameraId] as SurfaceCombinations?
            val surfaceSpec = if (combinations != null) {
                SurfaceSpec.transform(cameraMode, imageFormat, resolution, combinations.supportedSizes(imageFormat))
            } else {
                null
            }
            val checkedSurfaceSpec = surfaceSpec!!
            val inputFormat = useCase.currentConfig.inputFormat
            val attachedResolution = useCase.attachedResolution()!!
            val captureTypes = CaptureTypes.captureTypesOf(useCase)
            val targetFrameRate = useCase.currentConfig.retrieve(UseCaseOptions.targetFrameRateOption, null) as Range<*>?
            val highSpeedFrameRate = requireNotNull(
                useCase.currentConfig.retrieve(UseCaseOptions.highSpeedFrameRateOption, StreamSpecData.DEFAULT_RANGE) as Range<*>?
            )
            val newStreamSpec = AttachedSurface(
                checkedSurfaceSpec,
                inputFormat,
                attachedResolution,
                existStreamSpec.dynamicRange,
                captureTypes,
                existStreamSpec.implementationOptions,
                targetFrameRate,
                highSpeedFrameRate
            )
            primaryStreamSpecs.add(newStreamSpec)
            // Both directions are recorded. The suggester returns specs keyed by AttachedSurface,
            // and the loop over the suggested specs maps those back to use cases through this map.
            existingAttachedPrimaryStreamSpecToUseCaseMap[newStreamSpec] = useCase
            existingAttachedUseCaseToStreamSpecMap[useCase] = existStreamSpec
        }
        val pair = Pair(existingAttachedUseCaseToStreamSpecMap, existingAttachedPrimaryStreamSpecToUseCaseMap)
        val attachedStreamSpecs: Map<Any?, Any?> = pair.first
        val attachedSurfaceToUseCase: Map<Any?, Any?> = pair.second

        // Config pairs for the new use cases come from the camera config's factory, which falls
        // back to ConfigFactory.DEFAULT, and from the use-case config source in secondary.
        val newUseCaseToConfigModifier = StreamSpecUtil.configsFor(
            newUseCases,
            cameraConfig.retrieve(CameraSetup.CONFIG_FACTORY_OPTION, ConfigFactory.DEFAULT) as ConfigFactory,
            secondary as UseCaseConfigSource,
            targetHighSpeedFrameRate
        )

        val newCameraId = cameraInfoInternal.cameraId()
        val newUseCaseToStreamSpecMap = LinkedHashMap<Any?, Any?>()
        if (newUseCases.isNotEmpty()) {
            val newAttachedUseCaseToSrcConfigMap = LinkedHashMap<Any?, Any?>()
            val newUseCaseToPrimaryStreamSpecMap = HashMap<Any?, Any?>()
            var sensorRect: Rect? = null
            // A NullPointerException while reading the sensor rectangle is treated as having no
            // rectangle, and SizeResolver then gets a null size.
            try {
                sensorRect = cameraInfoInternal.sensorRect()
            } catch (e: NullPointerException) {
            }
            val sizeResolver = SizeResolver(
                cameraInfoInternal,
                if (sensorRect != null) Rects.sizeOf(sensorRect) else null
            )
            // Each PreviewOptions use case overwrites this flag, so when several previews are
            // present the last one in newUseCases decides.
            var isPreviewStabilizationOn = false

            for (useCase in newUseCases as ArrayList<BoundUseCase>) {
                val configPair = requireNotNull(newUseCaseToConfigModifier[useCase]) as ConfigPair
                val srcConfig = useCase.mergeConfigs(cameraInfoInternal, configPair.extended, configPair.core)
                // Results from the suggester are keyed by the merged config, so each new use case
                // is found again after the suggestion through this map.
                newAttachedUseCaseToSrcConfigMap[srcConfig] = useCase
                newUseCaseToPrimaryStreamSpecMap[srcConfig] = sizeResolver.resolve(srcConfig)
                val config = useCase.currentConfig
                if (config is PreviewOptions) {
                    isPreviewStabilizationOn = config.stabilizationMode() == 2
                }
            }

            val surfaceManager = checkNotNull(primary as ValueHolder?)
            val attachedSurfaces = ArrayList(attachedSurfaceToUseCase.keys)
            // True when any new use case is accepted by StreamSpecUtil.hasSpecialUseCase.
            val isVideoStreamEnable = newUseCases.any { StreamSpecUtil.hasSpecialUseCase(it as BoundUseCase) }
            Checks.checkArgument(newUseCaseToPrimaryStreamSpecMap.isNotEmpty(), "No new use cases to be bound.")

            // Unlike the attached-case loop above, an unknown camera id here fails with
            // IllegalArgumentException naming the id.
            val supportedCombinations = (surfaceManager.first as HashMap<*, *>)[newCameraId] as SurfaceCombinations?
                ?: throw IllegalArgumentException("No such camera id in supported combination list: $newCameraId")

            val resultPair = supportedCombinations.suggestStreamSpecs(
                cameraMode,
                attachedSurfaces,
                newUseCaseToPrimaryStreamSpecMap,
                isPreviewStabilizationOn,
                isVideoStreamEnable
            )

            // resultPair.first maps merged configs to specs. Every new use case must get a spec,
            // or requireNotNull throws.
            for (entry in newAttachedUseCaseToSrcConfigMap.entries) {
                val useCase = entry.value
                val streamSpec = requireNotNull((resultPair.first as Map<*, *>)[entry.key])
                newUseCaseToStreamSpecMap[useCase] = streamSpec
            }
            // resultPair.second may include specs for attached surfaces. Only keys found in
            // attachedSurfaceToUseCase are mapped back to their use cases, and those specs replace
            // the attached ones in the result.
            val streamSpecs = resultPair.second!! as Map<*, *>
            for (entry in streamSpecs.entries) {
                if (attachedSurfaceToUseCase.containsKey(entry.key)) {
                    val useCase = requireNotNull(attachedSurfaceToUseCase[entry.key])
                    newUseCaseToStreamSpecMap[useCase] = entry.value
                }
            }
        }

        // Map plus keeps the right-hand value for a duplicate key, so an attached use case A with
        // old spec S1 that the suggester updated to S2 ends up mapped to S2. With no new use cases
        // the result is just the attached specs.
        return attachedStreamSpecs + newUseCaseToStreamSpecMap
    }

    /**
     * Copies the property map into an unmodifiable snapshot, so later addProperty calls do not
     * change a FieldInfo already built; with no properties the map is empty. Secondary must hold
     * the alias string.
     */
    fun buildCameraInfo(): FieldInfo {
        val metadataMap: Map<Any?, Any?> =
            if (primary as HashMap<*, *>? == null) Collections.emptyMap()
            else Collections.unmodifiableMap(
                HashMap(primary as HashMap<Any?, Any?>)
            )
        return FieldInfo(secondary as String, metadataMap)
    }

    /**
     * Continues a preload task after the core-install check and ignores the result once the task
     * has stopped running. An installed core goes straight to onCoreReady. Otherwise a report
     * event is prepared and the core is loaded by the loader that matches the engine: 1 uses
     * loaders.first and 5 uses loaders.second. Any other engine is reported through the same
     * TaskHandle callback with code -1.
     */
    override fun onCoreInstallChecked(corePath: String, detail: String, installed: Boolean) {
        val task = primary as PreloadTask
        if (!task.running) {
            return
        }
        LogUtils.file("SudGamePkgPreloadTask", "isCoreInstalled isInstalled=$installed")
        val logTag = PreloadTask.TAG
        SudLogger.d(logTag, "isCoreInstalled isInstalled=$installed")
        val gameInfo = secondary as GameInfo
        if (installed) {
            LogUtils.file("SudGamePkgPreloadTask", "preload core is installed")
            SudLogger.d(logTag, "preload core is installed")
            task.onCoreReady(gameInfo)
            return
        }
        val event = ReportEvent("checkoutGameRuntime")
        val extras = event.extras
        extras["engine"] = 1
        val kind = PreloadKind.PreloadPackageCore
        extras["package_type"] = 3
        event.gameId = gameInfo.mgId.toString()
        val engine = gameInfo.engine
        val callback = TaskHandle(16, task, gameInfo, event, false)
        val loaders = task.loaders
        if (1 == engine) {
            (loaders.first as EngineLoader).load(kind, corePath, callback)
            return
        }
        if (5 == engine) {
            (loaders.second as RuntimeLoader).load(kind, corePath, callback)
            return
        }
        callback.onResult(-1, "\u4e0d\u652f\u6301engine=$engine", null)
    }

    /**
     * Hands the login result for the request in primary to the handler in secondary, together with
     * the response callback.
     */
    override fun onLoginResult(bundle: Bundle?, callback: ResponseCallback?) {
        val handler: BaseLoginHandler = secondary as LoginHandler
        val request = primary as LoginRequest
        handler.onRequestResult(request, bundle, callback)
    }

    // Reed-Solomon encoding: fills the trailing ecBytes entries of toEncode with error correction codes.
    fun encode(ecBytes: Int, toEncode: IntArray) {
        // Needs at least one check symbol and one data symbol. For toEncode of size 10 with
        // ecBytes 4, dataBytes is 6, while ecBytes 10 would leave no data and is rejected.
        if (ecBytes == 0) {
            throw IllegalArgumentException("No error correction bytes")
        }
        val dataBytes = toEncode.size - ecBytes
        if (dataBytes <= 0) {
            throw IllegalArgumentException("No data bytes provided")
        }
        val generators = primary as ArrayList<Any?>
        val cachedCount = generators.size
        val galoisField = secondary as GaloisField
        // The cache grows only when ecBytes has no entry yet. Each new degree d multiplies the
        // previous generator by the two-term factor [1, expTable[d - 1 + generatorBase]], which is
        // x plus that root because addition and subtraction are both XOR here. With the cache at
        // size 1, ecBytes 3 adds degrees 1, 2 and 3.
        if (ecBytes >= cachedCount) {
            var lastGenerator = ListHelper.fromEnd(1, generators) as GaloisPoly
            for (degree in generators.size..ecBytes) {
                var factor = IntArray(2)
                factor[0] = 1
                factor[1] = galoisField.expTable[degree - 1 + galoisField.generatorBase]
                if (factor[0] == 0) {
                    var firstNonZero = 1
                    while (firstNonZero < 2 && factor[firstNonZero] == 0) {
                        firstNonZero++
                    }
                    if (firstNonZero == 2) {
                        factor = intArrayOf(0)
                    } else {
                        val length = 2 - firstNonZero
                        val trimmed = IntArray(length)
                        System.arraycopy(factor, firstNonZero, trimmed, 0, length)
                        factor = trimmed
                    }
                }
                val polyField = lastGenerator.field
                if (polyField != galoisField) {
                    throw IllegalArgumentException("GenericGFPolys do not have same GenericGF field")
                }
                val coefficients = lastGenerator.coefficients
                // Coefficients are stored with the leading term first, and a zero leading term
                // marks the zero polynomial, so the product is zero.
                if (coefficients[0] == 0 || factor[0] == 0) {
                    lastGenerator = polyField.zero
                } else {
                    val length = coefficients.size
                    val factorLength = factor.size
                    // Multiplies term by term: each coefficient pair is multiplied in the field
                    // and summed into its slot with XOR, so lengths 3 and 2 give a product of
                    // length 4.
                    val product = IntArray(length + factorLength - 1)
                    for (i in 0 until length) {
                        val coefficient = coefficients[i]
                        for (j in 0 until factorLength) {
                            product[i + j] = product[i + j] xor polyField.multiply(coefficient, factor[j])
                        }
                    }
                    lastGenerator = GaloisPoly(polyField, product)
                }
                generators.add(lastGenerator)
            }
        }
        // Index ecBytes now holds the generator of degree ecBytes.
        val generator = generators[ecBytes] as GaloisPoly
        var infoCoefficients = IntArray(dataBytes)
        System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes)
        if (dataBytes == 0) {
            throw IllegalArgumentException()
        }
        // Leading zero data symbols are dropped so the leading coefficient is non-zero, and
        // all-zero data becomes the zero polynomial [0].
        if (dataBytes > 1 && infoCoefficients[0] == 0) {
            var firstNonZero = 1
            while (firstNonZero < dataBytes && infoCoefficients[firstNonZero] == 0) {
                firstNonZero++
            }
            if (firstNonZero == dataBytes) {
                infoCoefficients = intArrayOf(0)
            } else {
                val length = dataBytes - firstNonZero
                val trimmed = IntArray(length)
                System.arraycopy(infoCoefficients, firstNonZero, trimmed, 0, length)
                infoCoefficients = trimmed
            }
        }
        if (ecBytes < 0) {
            throw IllegalArgumentException()
        }
        val infoLength = infoCoefficients.size
        // Appending ecBytes zero coefficients multiplies the data polynomial by x^ecBytes to make
        // room for the check symbols; 6 data symbols with ecBytes 4 give 10 coefficients.
        val shifted = IntArray(infoLength + ecBytes)
        for (i in 0 until infoLength) {
            shifted[i] = galoisField.multiply(infoCoefficients[i], 1)
        }
        var remainder = GaloisPoly(galoisField, shifted)
        if (galoisField != generator.field) {
            throw IllegalArgumentException("GenericGFPolys do not have same GenericGF field")
        }
        val divisorCoefficients = generator.coefficients
        if (divisorCoefficients[0] == 0) {
            throw IllegalArgumentException("Divide by 0")
        }
        val divisorDegree = generator.degree()
        val leadingCoefficient = divisorCoefficients[divisorCoefficients.size - 1 - divisorDegree]
        if (leadingCoefficient == 0) {
            throw ArithmeticException()
        }
        // The inverse of the generator's leading coefficient comes from the tables: log is that
        // coefficient's discrete logarithm, and expTable at size - 1 - log is the power that
        // multiplies with it to 1.
        val log = galoisField.logTable[leadingCoefficient]
        val inverse = galoisField.expTable[galoisField.size - log - 1]
        val zero = galoisField.zero
        var quotient = zero
        // Long division: each step scales the generator by the remainder's leading coefficient
        // times that inverse, shifts it by the degree difference and XORs it away, lowering the
        // remainder's degree. The loop stops once the remainder's degree is below the generator's
        // or the remainder is zero.
        while (remainder.degree() >= generator.degree()) {
            val remainderCoefficients = remainder.coefficients
            if (remainderCoefficients[0] == 0) {
                break
            }
            var degreeDifference = remainder.degree() - generator.degree()
            val remainderDegree = remainder.degree()
            val scale = galoisField.multiply(
                remainderCoefficients[remainderCoefficients.size - 1 - remainderDegree],
                inverse
            )
            if (degreeDifference < 0) {
                throw IllegalArgumentException()
            }
            val polyField = generator.field
            val term: GaloisPoly
            if (scale == 0) {
                term = polyField.zero
            } else {
                // Appending degreeDifference zeros to the scaled generator multiplies it by
                // x^degreeDifference.
                val length = divisorCoefficients.size
                val scaled = IntArray(length + degreeDifference)
                for (i in 0 until length) {
                    scaled[i] = polyField.multiply(divisorCoefficients[i], scale)
                }
                term = GaloisPoly(polyField, scaled)
            }
            if (degreeDifference < 0) {
                throw IllegalArgumentException()
            }
            val monomial: GaloisPoly
            if (scale == 0) {
                monomial = zero
            } else {
                // A length of degreeDifference + 1 with only the first coefficient set gives scale
                // times x^degreeDifference for the quotient.
                degreeDifference++
                val monomialCoefficients = IntArray(degreeDifference)
                monomialCoefficients[0] = scale
                monomial = GaloisPoly(galoisField, monomialCoefficients)
            }
            quotient = quotient.addOrSubtract(monomial)
            remainder = remainder.addOrSubtract(term)
        }
        // Only the remainder is used, because its coefficients are the check symbols.
        val remainderCoefficients = arrayOf(quotient, remainder)[1].coefficients
        // The remainder can have fewer than ecBytes coefficients, and the gap is filled with zeros
        // so the check symbols stay right-aligned. With dataBytes 6, ecBytes 4 and a 3-coefficient
        // remainder, toEncode[6] becomes 0 and the remainder fills indices 7 to 9.
        val numZeroCoefficients = ecBytes - remainderCoefficients.size
        for (i in 0 until numZeroCoefficients) {
            toEncode[dataBytes + i] = 0
        }
        System.arraycopy(
            remainderCoefficients,
            0,
            toEncode,
            dataBytes + numZeroCoefficients,
            remainderCoefficients.size
        )
    }

    /**
     * Only tag 13 has custom text, which lists features and then use cases; other tags use the
     * default Object text.
     */
    override fun toString(): String {
        return when (tag) {
            13 -> "ResolvedFeatureCombination(features=${primary as Set<*>}, useCases=${secondary as Set<*>})"
            else -> super.toString()
        }
    }

    /**
     * Success meaning depends on tag: 1 finishes closing a capture session, 16 does nothing, 17
     * completes a capture request and 27 handles an encoder that is ready to release. Every other
     * tag treats the result as a newly created video encoder.
     */
    override fun onSuccess(result: Any?) {
        when (tag) {
            1 -> {
                // The closed session leaves the pending set before the state check, so the
                // emptiness test below already sees it gone.
                val controller = primary as CameraController
                controller.pendingCloseSessions.remove(secondary as SessionEntry)
                // The device can be closed only in states with ordinal 1 or 5, in 6, or in 7 when
                // deviceError is non-zero, and states 6 and 7 log a reopen message first. Ordinal
                // 7 with deviceError 0, or any other state, returns without closing.
                val previousState = StateOrdinals.ordinal(controller.state)
                if (previousState != 1 && previousState != 5) {
                    if (previousState != 6 && (previousState != 7 || controller.deviceError == 0)) {
                        return
                    }
                    controller.debugLog(
                        "Camera reopen required. Checking if the current camera can be closed safely.",
                        null
                    )
                }
                // The device is closed only once no other session is still pending close, and the
                // field is cleared so it cannot be closed twice.
                if (controller.pendingCloseSessions.isEmpty()) {
                    if (controller.cameraDevice != null) {
                        controller.debugLog("closing camera", null)
                        controller.cameraDevice.close()
                        controller.cameraDevice = null
                    }
                }
            }

            16 -> {
            }

            17 -> {
                (primary as CaptureRequestTask).completer.onFinished()
            }

            27 -> {
                // A null result changes nothing.
                val encoder = result as EncoderHandle?
                CamLog.debug("Recorder", "VideoEncoder can be released: $encoder")
                if (encoder != null) {
                    val recorder = primary as VideoRecorder
                    val future: Future<*>? = recorder.releaseFuture
                    // The encoder is released here only if the pending release future could still
                    // be cancelled and the recorder still uses this exact instance. cancel(false)
                    // returns false once that future has completed or was cancelled, and then the
                    // release is skipped.
                    if (future != null && future.cancel(false)) {
                        val current = recorder.videoEncoder
                        if (current != null && current === encoder) {
                            VideoRecorder.releaseEncoder(current)
                        }
                    }
                    recorder.lastSession = secondary as EncoderSession
                    recorder.onSurfaceChanged(null)
                    recorder.tryRelease(false)
                }
            }

            else -> {
                // Default branch: the session produced an encoder. Both checkState calls test that
                // the recorder still owns this session and has no encoder yet, before the encoder
                // is installed.
                val encoder = result as EncoderHandle?
                CamLog.debug("Recorder", "VideoEncoder is created. $encoder")
                if (encoder != null) {
                    Checks.checkState(null, (primary as EncoderSetupCallback).recorder.encoderSession === secondary as EncoderSession)
                    Checks.checkState(null, (primary as EncoderSetupCallback).recorder.videoEncoder == null)

                    val recorder = (primary as EncoderSetupCallback).recorder
                    val session = secondary as EncoderSession
                    val videoEncoder = session.encoder as EncoderImpl
                    recorder.videoEncoder = videoEncoder
                    // The encoder's supported bitrate range is passed on to the video sink.
                    val bitrateRange = videoEncoder.encoderInfo.supportedRange()
                    recorder.videoSink.updateRange(bitrateRange)

                    val format = recorder.videoEncoder.mediaFormat
                    if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        format.getInteger(MediaFormat.KEY_BIT_RATE)
                    }

                    val inputMode = session.inputMode
                    // reason stays 4 unless a recording is started. So a pending recording
                    // finalized below always receives 4.
                    var reason = 4
                    // Only input mode 4 provides a surface; any other mode gives the recorder null
                    // as its latest surface.
                    val surface: Surface? =
                        if (inputMode != 4) null
                        else session.surface

                    recorder.latestSurface = surface
                    recorder.onSurfaceChanged(surface)
                    val executor = recorder.sequentialExecutor

                    val listener = EncoderStateListener(recorder)

                    // Encoder state events are delivered on the recorder's sequential executor.
                    session.callbackExecutor = executor
                    session.listener = listener

                    // When the session becomes ready to release, a tag-27 holder for this recorder
                    // and session handles it through onSuccess or onFailure on the same executor.
                    FutureHelpers.addCallback(
                        FutureHelpers.nonCancelling(session.readyToReleaseFuture as ListenableFuture<*>),
                        TaggedHolder(27, recorder, session),
                        executor
                    )

                    val configuredRecorder = (primary as EncoderSetupCallback).recorder
                    var doStart = false
                    var shouldResume = false
                    var recordingToStart: RecordingRecord? = null
                    var recordingToError: RecordingRecord? = null

                    // Decide what to do now that the encoder is configured, based on the recorder state.
                    synchronized(configuredRecorder.lock) {
                        // Decisions are made under the recorder's lock, and the resulting calls
                        // run after it is released. Ordinal 0 moves to IDLING. Ordinals 1 and 2
                        // start the pending recording, or finalize it when audioStatus is 3.
                        // Ordinals 4 and 5 need a persistent in-progress recording and restart it.
                        // Ordinals 3 and 7 are invalid, 6 is allowed only while waiting for a new
                        // surface, and 8 only logs.
                        val ordinal = configuredRecorder.state.ordinal
                        when (ordinal) {
                            0 -> configuredRecorder.setState(RecorderState.IDLING)

                            1, 2 -> {
                                // shouldResume is true only for ordinal 2 here and ordinal 5
                                // below.
                                shouldResume = ordinal == 2
                                if (configuredRecorder.inProgressRecording == null) {
                                    if (configuredRecorder.audioStatus == 3) {
                                        recordingToError = configuredRecorder.pendingRecording
                                        configuredRecorder.pendingRecording = null
                                        configuredRecorder.resetPendingState()
                                    } else {
                                        recordingToStart = configuredRecorder.activatePending(configuredRecorder.state)
                                        reason = 0
                                    }
                                }
                            }

                            3, 7 -> throw AssertionError(
                                "Incorrectly invoke onConfigured() in state " + configuredRecorder.state
                            )

                            4, 5 -> {
                                shouldResume = ordinal == 5
                                Checks.checkState(
                                    "Unexpectedly invoke onConfigured() when there's a non-persistent in-progress recording",
                                    configuredRecorder.inProgressRecording?.isPersistent == true
                                )
                                doStart = true
                                reason = 0
                            }

                            6 -> if (!configuredRecorder.awaitingNewSurface) {
                                throw AssertionError(
                                    "Unexpectedly invoke onConfigured() in a STOPPING state when it's not waiting for a new surface."
                                )
                            }

                            8 -> CamLog.warn(
                                "Recorder",
                                "onConfigured() was invoked when the Recorder had encountered error"
                            )

                            else -> {}
                        }
                    }

                    // doStart restarts the in-progress recording on the new encoder and emits a
                    // pending status event once, then clears the flag. With shouldResume set, the
                    // encoder is paused right after it starts.
                    if (doStart) {
                        configuredRecorder.startRecording(configuredRecorder.currentRecording, true)
                        configuredRecorder.videoEncoder.start()
                        if (configuredRecorder.statsPending) {
                            val record = configuredRecorder.currentRecording
                            val options = record.options
                            val stats = configuredRecorder.currentStats()
                            record.emitEvent(StatusEvent(options, stats), true)
                            configuredRecorder.statsPending = false
                        }
                        if (shouldResume) {
                            configuredRecorder.videoEncoder.pause()
                        }
                    } else if (recordingToStart != null) {
                        configuredRecorder.beginRecording(recordingToStart!!, shouldResume)
                    } else if (recordingToError != null) {
                        configuredRecorder.finalizeRecording(recordingToError!!, reason)
                    }
                }
            }
        }
    }

    /**
     * Failure meaning depends on tag, as in onSuccess: 1 ignores the error, 16 drops the aborted
     * processing request, 17 reports a capture failure and 27 only logs. Every other tag handles a
     * failed video-encoder setup.
     */
    override fun onFailure(error: Throwable) {
        when (tag) {
            1 -> {}

            16 -> {
                // Must run on the main thread. State is cleared only if the failed request is
                // still the tracker's current one, so a late failure for an older request leaves a
                // newer one untouched.
                MainThread.check()
                val tracker = primary as RequestTracker
                val current = tracker.currentRequest as ProcessingRequest?
                if ((secondary as ProcessingRequest?) === current) {
                    CamLog.info(
                        "CaptureNode",
                        "request aborted, id=" + (tracker.currentRequest as ProcessingRequest).requestId
                    )
                    val holder = tracker.pendingHolder as ValueHolder?
                    if (holder != null) {
                        holder.second = null
                    }
                    tracker.currentRequest = null
                }
            }

            17 -> {
                val related = secondary as ValueHolder
                // Aborted requests get no error report, and their completer is not finished here.
                // The id comes from the first capture config, and other errors are wrapped so the
                // error edge always receives a CaptureFailure.
                if (!(related.second as RequestState).aborted) {
                    val requestId = ((related.first as ArrayList<*>)[0] as CaptureConfigEntry).id()
                    val requestTask = primary as CaptureRequestTask
                    if (error is CaptureFailure) {
                        val link = requestTask.link
                        val requestError = RequestError(requestId, error)
                        MainThread.check()
                        (link.node as CaptureInput).errorEdge.accept(requestError)
                    } else {
                        val link = requestTask.link
                        val failure = CaptureFailure("Failed to submit capture request", error)
                        val requestError = RequestError(requestId, failure)
                        MainThread.check()
                        (link.node as CaptureInput).errorEdge.accept(requestError)
                    }
                    requestTask.completer.onFinished()
                }
            }

            27 -> {
                CamLog.debug("Recorder", "Error in ReadyToReleaseFuture: $error")
            }

            else -> {
                CamLog.error("Recorder", "VideoEncoder Setup error: $error", error)

                val setupTask = primary as EncoderSetupCallback
                var retries = setupTask.retryCount
                // Setup is retried after VideoRecorder.RETRY_DELAY_MS while retryCount is below
                // maxRetries. With maxRetries 3 and a count starting at 0, failures one to three
                // schedule retries and the fourth reports the error. The delay runs on the shared
                // scheduler, and the retry is passed with the recorder's sequential executor to
                // BoundRunnable; its future is kept in retryFuture.
                if (retries < setupTask.maxRetries) {
                    retries++
                    setupTask.retryCount = retries
                    val retry = RetrySetup(this, 12)
                    val executor = setupTask.recorder.sequentialExecutor
                    setupTask.retryFuture = SharedExecutors.sharedScheduler().schedule(
                        BoundRunnable(7, executor, retry),
                        VideoRecorder.RETRY_DELAY_MS,
                        TimeUnit.MILLISECONDS
                    )
                } else {
                    // Setup can not be retried any more, report the error.
                    val recorder = setupTask.recorder
                    var currentPendingRecordingToError: RecordingRecord? = null
                    // Under the recorder lock, states 0, 1 and 2 move to ERROR with stream id -1,
                    // and states 1 and 2 also take out the pending recording; states 3 to 7 throw.
                    // The taken recording is finalized with reason 7 after the lock is released.
                    synchronized(recorder.lock) {
                        when (recorder.state.ordinal) {
                            1,
                            2 -> {
                                currentPendingRecordingToError = recorder.pendingRecording
                                recorder.pendingRecording = null
                                recorder.setStreamId(-1)
                                recorder.setState(RecorderState.ERROR)
                            }

                            0 -> {
                                recorder.setStreamId(-1)
                                recorder.setState(RecorderState.ERROR)
                            }

                            3,
                            4,
                            5,
                            6,
                            7 -> throw AssertionError(
                                "Encountered encoder setup error while in unexpected state " + recorder.state + ": " + error
                            )

                            else -> {}
                        }
                    }
                    if (currentPendingRecordingToError != null) {
                        recorder.finalizeRecording(currentPendingRecordingToError!!, 7)
                    }
                }
            }
        }
    }

    /**
     * Logs the finished download, then posts the result to the UI thread as a CompletionRunnable
     * bound to this holder.
     */
    fun onProcessed(result: Any?) {
        LogUtils.file(
            "SudDownloadTask",
            "processor onCompleted mgId:" + ((primary as DownloadProcessor).entry as DownloadEntry).mgId
        )
        ThreadUtils.postUITask(CompletionRunnable(this, 3, result, false))
    }

    /**
     * Marks the detection step held in secondary as completed with the failure code and message,
     * then reports the failure for the task in primary on the UI thread.
     */
    override fun onFailure(code: Int, msg: String?) {
        LogUtils.file("NetworkDetectionTask", "networkdetection failure:$code retMsg:$msg")
        val result = NetworkDetectionStepResult()
        result.code = code
        result.msg = msg
        val holder = secondary as StepHolder
        val step: NetworkDetectionStep = holder.step
        step.status = NetworkDetectionStatus.COMPLETED
        step.result = result

        ThreadUtils.postUITask(FailureNotifier(primary as DetectionTask, code, msg, 6))
    }

    override fun onSuccess(msg: String?) {
        // The caller's message is not stored; a successful step always records code 0 and the text
        // success.
        val result = NetworkDetectionStepResult()
        result.code = 0
        result.msg = "success"
        val holder = secondary as StepHolder
        val step: NetworkDetectionStep = holder.step
        step.status = NetworkDetectionStatus.COMPLETED
        step.result = result

        val task = primary as DetectionTask
        // Only successes increment finished. CompletionNotifier is therefore posted only when all
        // total steps have succeeded, and a failure is reported separately by onFailure.
        if (++task.finished == task.total) {
            ThreadUtils.postUITask(CompletionNotifier(task, 1))
        }
    }

    /**
     * Removes the completion source in primary from the tracker's pending set under the tracker's
     * lock, whatever the task's outcome.
     */
    override fun onComplete(task: Task<Any?>) {
        val tracker = secondary as TaskTracker
        val source = primary as TaskCompletionSource<*>
        synchronized(tracker.lock) {
            tracker.pending.remove(source)
        }
    }
}
