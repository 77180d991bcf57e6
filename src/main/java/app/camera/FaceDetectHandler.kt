/*
 * One class implements many single-method interfaces, and the kind given at construction picks
 * which branch each method runs. It also bridges a Flutter method channel to the shared face
 * detection pipeline. Image submissions are throttled and guarded by the pipeline's in-flight
 * flag, which is set before detection starts and cleared on each failure path, including the ML
 * Kit failure listener. Presence queries read the pipeline's counters, and a reset call clears
 * them.
 */
package app.camera

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.util.Base64
import android.view.Surface
import app.arch.MappingFunction
import app.audioformat.AudioExtractor
import app.components.ComponentContainer
import app.components.ComponentFactory
import app.containerformat.ContainerExtractor
import app.core.CaptureSettings
import app.core.SurfaceProvider
import app.camera.core.SurfaceRequest
import app.eventstore.StoreFunction
import app.executor.ExecutorProvider
import app.extractor.Extractor
import app.extractor.ExtractorsFactory
import app.function.Consumer
import app.multi.wrapper.TaggedHolder
import app.imageformat.ImageExtractor
import app.media.ReleaseCallback
import app.lanvelix.FaceDetectPipeline
import app.lanvelix.logFaceResult
import app.priority.PriorityMapping
import app.provider.HolderFactory
import app.registry.RestrictedComponentContainer
import app.task.CaptureFlags
import app.task.CaptureModes
import app.transport.TransportContext
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.firebase.perf.FirebasePerfRegistrar
import com.google.mlkit.vision.common.InputImage
import io.flutter.Log
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.ExecutorService

class FaceDetectHandler(val kind: Int) : Consumer, MappingFunction, ComponentFactory, ExtractorsFactory,
    MethodChannel.MethodCallHandler, OnFailureListener, StoreFunction, SurfaceProvider, HolderFactory {

    /**
     * Serves a camera surface request with an off-screen surface that is sized to the requested
     * resolution.
     */
    override fun provideSurface(surfaceRequest: SurfaceRequest) {
        val surfaceTexture = SurfaceTexture(0)
        surfaceTexture.setDefaultBufferSize(
            surfaceRequest.resolution.width,
            surfaceRequest.resolution.height
        )
        // The texture is detached from any GL context, so the surface can take frames without a GL
        // thread.
        surfaceTexture.detachFromGLContext()
        val surface = Surface(surfaceTexture)
        surfaceRequest.provideSurface(
            surface,
            ExecutorProvider.defaultExecutor(),
            ReleaseCallback(1, surface, surfaceTexture)
        )
    }

    override fun accept(message: Any?) {
        when (kind) {
            // Kind 0 only checks that the holder's source is non-null and throws if it is missing.
            // Every other kind expects an ExecutorService and shuts it down.
            0 -> Objects.requireNonNull((message as SourceHolder).source)
            else -> (message as ExecutorService).shutdown()
        }
    }

    override fun apply(result: Any?): Any? {
        return when (kind) {
            0x1 -> true
            0x2 -> null
            // Returns true if at least one result in the list is true. An empty list returns
            // false.
            0x4 -> (result as List<*>).contains(true)
            0x6 -> {
                CaptureFlags.DEFAULT_FLAG
                false
            }
            0x7 -> {
                CaptureModes.DEFAULT_MODE
                false
            }
            0xB -> null
            0xE -> {
                CaptureSettings.DEFAULTS
                null
            }
            // Kind 0x19 returns its input unchanged.
            0x19 -> result
            else -> {
                // Lists each transport context that has at least one event. The join with events
                // would repeat a context once per event, so DISTINCT keeps one row per context.
                val cursor = (result as SQLiteDatabase).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", arrayOf<String>())
                val contexts = ArrayList<Any?>()
                try {
                    while (cursor.moveToNext()) {
                        val builder = TransportContext.builder()
                        builder.setBackendName(cursor.getString(1))
                        builder.priority = PriorityMapping.fromValue(cursor.getInt(2))
                        val base64 = cursor.getString(3)
                        // Extras are stored as Base64 text, so a null column gives null extras
                        // instead of an empty array.
                        builder.extras =
                            if (base64 == null) null else Base64.decode(base64, Base64.DEFAULT)
                        contexts.add(builder.build())
                    }
                } finally {
                    // The cursor is closed in finally, so it is released even when decoding or
                    // building a context throws.
                    cursor.close()
                }
                contexts
            }
        }
    }

    override fun getExtractors(): Array<Extractor> {
        return when (kind) {
            0x12 -> arrayOf<Extractor>(ImageExtractor())
            0x17 -> arrayOf<Extractor>(AudioExtractor())
            else -> arrayOf<Extractor>(
                ContainerExtractor()
            )
        }
    }

    override fun createHelper(context: Context): TaggedHolder {
        return TaggedHolder(context, 24)
    }

    /**
     * The container is cast first, so a container of any other type throws ClassCastException.
     */
    override fun create(container: ComponentContainer): Any? {
        val component = container as RestrictedComponentContainer
        return when (kind) {
            0x11 -> FirebaseInstallationsRegistrar.a(component)
            else -> FirebasePerfRegistrar.a(component)
        }
    }

    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Looks up an extractor constructor by reflection. A missing class makes Class.forName throw,
     * and the exception reaches the caller.
     */
    fun loadExtractorConstructor(): Constructor<*>? {
        return when (kind) {
            // For kind 0xF the constructor is returned only when the library reports it is
            // available, and it takes one int. Otherwise the result is null.
            0xF -> if (true == Class.forName("androidx.media3.decoder.flac.FlacLibrary")
                    .getMethod("isAvailable").invoke(null)
            ) {
                Class.forName("androidx.media3.decoder.flac.FlacExtractor")
                    .asSubclass(Extractor::class.java)
                    .getConstructor(Int::class.javaPrimitiveType)
            } else null
            else -> Class.forName("androidx.media3.decoder.midi.MidiExtractor")
                .asSubclass(Extractor::class.java)
                .getConstructor()
        }
    }

    /**
     * Both kinds log the failure and clear the in-flight flag, so the next submitImagePath can
     * start a new detection.
     */
    override fun onFailure(e: Exception) {
        when (kind) {
            21 -> {
                Log.w("FaceDetectPlugin", "ML Kit detection failed: ${e.message}")
                FaceDetectPipeline.inFlight.set(false)
            }
            else -> {
                Log.w("FaceDetectPlugin", "ML Kit detection failed: ${e.message}")
                FaceDetectPipeline.inFlight.set(false)
            }
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getFacePresence" -> {
                val presence = mapOf(
                    "detected" to FaceDetectPipeline.facePresent.get(),
                    "count" to FaceDetectPipeline.faceCount.get()
                )
                Log.d("FaceDetectPlugin", "getFacePresence -> $presence")
                result.success(presence)
            }
            "submitImagePath" -> {
                val path = call.argument<String>("path")
                // A missing rotation defaults to 0.
                val rotation = call.argument<Int>("rotation") ?: 0
                Log.d("FaceDetectPlugin", "submitImagePath path=$path rot=$rotation")
                if (path.isNullOrEmpty()) {
                    Log.w("FaceDetectPlugin", "submitImagePath: empty path arg")
                    result.success(false)
                    return
                }
                // Throttle: skip call if we submitted within the last 1 second
                val now = System.currentTimeMillis()
                // After a reset, the last submit time is 0, so the next submission is never
                // throttled. Otherwise, a submit at 5000 ms followed by one at 5600 ms gives 600
                // ms and is throttled.
                val sinceLast = now - FaceDetectPipeline.lastSubmitMillis.get()
                if (sinceLast < 1000L) {
                    Log.d("FaceDetectPlugin", "submitImagePath throttled (sinceLast=${sinceLast}ms)")
                    // A throttled call still reports true, so the caller sees it as accepted even
                    // though nothing was submitted.
                    result.success(true)
                    return
                }
                // The throttle is checked before this compare-and-set, so a throttled call never
                // takes the flag. Only one thread can move the flag from false to true.
                if (!FaceDetectPipeline.inFlight.compareAndSet(false, true)) {
                    Log.d("FaceDetectPlugin", "submitImagePath skipped \u2014 detection already in flight")
                    result.success(true)
                    return
                }
                // The timestamp is recorded only after the flag is won, so skipped calls do not
                // push the throttle window forward.
                FaceDetectPipeline.lastSubmitMillis.set(now)
                try {
                    val file = File(path)
                    if (!file.exists() || file.length() == 0L) {
                        Log.w("FaceDetectPlugin", "submitImagePath: file missing/empty path=$path")
                        // Each early exit after the flag is won clears it again. Without that,
                        // every later submission would be skipped as already in flight.
                        FaceDetectPipeline.inFlight.set(false)
                        result.success(false)
                        return
                    }
                    val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                    if (bitmap == null) {
                        Log.w("FaceDetectPlugin", "submitImagePath: decodeFile returned null path=$path size=${file.length()}")
                        FaceDetectPipeline.inFlight.set(false)
                        result.success(false)
                        return
                    }
                    Log.d("FaceDetectPlugin", "submitImagePath: bitmap ${bitmap.width}x${bitmap.height} \u2192 ML Kit detect")
                    InputImage.fromBitmap(bitmap, rotation)
                        .let { img ->
                            FaceDetectPipeline.detector.process(img)
                                .addOnSuccessListener(::logFaceResult)
                                .addOnFailureListener(FaceDetectHandler(kind = 21))
                        }
                    // True here means only that detection was started. The face results arrive
                    // later through the success listener.
                    result.success(true)
                } catch (e: Throwable) {
                    Log.w("FaceDetectPlugin", "submitImagePath crashed: ${e.message}", e)
                    FaceDetectPipeline.inFlight.set(false)
                    result.success(false)
                }
            }
            "submitYPlane" -> {
                val bytes = call.argument<ByteArray>("y")
                val width = call.argument<Int>("width") ?: 0
                val height = call.argument<Int>("height") ?: 0
                // The stride defaults to the width, which means the rows have no padding.
                val yStride = call.argument<Int>("yStride") ?: width
                val rotation = call.argument<Int>("rotation") ?: 0
                // A missing buffer or a zero width or height is rejected before any allocation.
                if (bytes == null || width == 0 || height == 0) { result.success(false); return }
                // Build NV21 buffer: compact Y (removing per-row padding), chroma neutral == 0x80
                try {
                    val yPlaneSize = width * height
                    // NV21 stores a full-size luma plane followed by interleaved chroma at half
                    // that size. For example, a 4x2 frame needs 8 + 4 = 12 bytes.
                    val totalSize = yPlaneSize + (yPlaneSize / 2)
                    val nv21 = ByteArray(totalSize)
                    if (yStride != width) {
                        var dstOff = 0
                        var row = 0
                        // Each row is copied without its stride padding. For example, with width 4
                        // and stride 6, the source offsets 0 and 6 go to destination offsets 0 and
                        // 4.
                        while (row < height) {
                            val srcOff = row * yStride
                            // When the buffer is shorter than stride times height, copying stops
                            // early and the remaining rows stay zero.
                            if (srcOff + width > bytes.size) break
                            System.arraycopy(bytes, srcOff, nv21, dstOff, width)
                            dstOff += width
                            row++
                        }
                    } else {
                        // When the buffer is short, only the bytes it has are copied, and the rest
                        // of the luma plane stays zero.
                        val effectiveLen = minOf(yPlaneSize, bytes.size)
                        System.arraycopy(bytes, 0, nv21, 0, effectiveLen)
                    }
                    // The byte -128 is 0x80 as an unsigned value, which marks the chroma as
                    // neutral, so the frame reads as grayscale.
                    Arrays.fill(nv21, yPlaneSize, totalSize, (-128).toByte()) // neutral chroma
                    FaceDetectPipeline.submitNv21(width, height, rotation, nv21)
                    result.success(true)
                } catch (e: Throwable) {
                    Log.w("FaceDetectPlugin", "submitYPlane build failed: ${e.message}")
                    result.success(false)
                }
            }
            "reset" -> {
                // The face counters and the throttle timestamp are cleared, so the next submission
                // is accepted immediately.
                FaceDetectPipeline.facePresent.set(false)
                FaceDetectPipeline.faceCount.set(0)
                FaceDetectPipeline.lastSubmitMillis.set(0L)
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }
}
