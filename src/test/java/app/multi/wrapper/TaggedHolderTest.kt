/*
 * Exercises TaggedHolder through several of its constructors, with each test using the holder in a
 * different role, such as key unwrapping, Reed-Solomon parity, camera access, capture bursts,
 * stream-spec selection, listener handling or registration. Each test builds its holders from
 * scratch and checks them through their methods or through the primary and secondary fields.
 * FakeKeyStore stands in for the platform keystore with JCA providers. It must be installed before
 * a holder creates its key, and the After hook removes it so that its providers do not serve later
 * tests.
 */
package app.multi.wrapper

import android.hardware.camera2.*
import android.os.Looper
import android.security.keystore.KeyGenParameterSpec
import android.util.Size
import androidx.lifecycle.E_2
import app.executor.SerialExecutor
import app.transport.store.EventStore
import backends.*
import camera2.*
import cameracompat.AvailabilityWrapper
import cameracore.BoundUseCase
import cameraimpl.*
import contexts.ContextHolder
import executors.*
import galois.GaloisField
import lazyref.LazyValue
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.*
import org.mockito.Mockito.*
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import preload.ValueHolder
import providers.ProviderApi
import registry.*
import scheduling.SchedulerSetup
import java.io.*
import java.security.*
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.*
import java.util.concurrent.*
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class TaggedHolderTest {
    /**
     * Robolectric's application, used for the keystore and camera holders.
     */
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun removeKeyStore() = FakeKeyStore.names.forEach(Security::removeProvider)

    @Test
    fun secureStorageKeyIsMadeOnceAndUnwrapsAesKeys() {
        // Installed first because constructing the holder generates its RSA pair through these
        // providers, and the next lines expect the pair to be in keys.
        FakeKeyStore.install()
        // Captured so the assertion can confirm that constructing the holder leaves the default
        // locale as it was.
        val locale = Locale.getDefault()
        val holder = TaggedHolder(context, 0)
        val alias = "com.yoolive.app.FlutterSecureStoragePluginKey"
        val pair = FakeKeyStore.keys.getValue(alias)
        // A second holder for the same alias must reuse the stored pair, because the Generator
        // would replace keys[alias] and break the identity check below.
        TaggedHolder(context, 0)
        assertTrue(alias == holder.secondary && pair === FakeKeyStore.keys[alias] && locale == Locale.getDefault())
        val aes = SecretKeySpec(ByteArray(16) { it.toByte() }, "AES")
        // Wraps a 16-byte AES key with the public half, so unwrapKey has to recover the same bytes
        // using the private half it reads from the fake store.
        val wrapped = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.WRAP_MODE, pair.public) }.wrap(aes)
        assertArrayEquals(aes.encoded, holder.unwrapKey(wrapped).encoded)
        // A holder for an alias with no entry fails on unwrap, and the message names that alias.
        val missing = assertThrows(Exception::class.java) { TaggedHolder(0, context, "other").unwrapKey(wrapped) }
        assertEquals("No key found under alias: other", missing.message)
    }

    @Test
    fun reedSolomonWritesParityAndRejectsBadSizes() {
        val holder = TaggedHolder(GaloisField(0x011D, 256, 0))
        // QR code version 1-M "HELLO WORLD": 16 data codewords and their 10 error correction codewords.
        val block = intArrayOf(32, 91, 11, 120, 209, 114, 220, 77, 67, 64, 236, 17, 236, 17, 236, 17) + IntArray(10)
        // With 10 parity bytes requested for a 26-entry array, the first 16 entries are treated as
        // data and entries 16 to 25 are overwritten with the parity.
        holder.encode(10, block)
        assertArrayEquals(intArrayOf(196, 35, 39, 119, 235, 215, 231, 226, 93, 23), block.copyOfRange(16, 26))
        // A parity count of zero is rejected.
        assertEquals("No error correction bytes", assertThrows(IllegalArgumentException::class.java) { holder.encode(0, IntArray(4)) }.message)
        // Asking for 4 parity bytes in a 4-entry array leaves 4 - 4 = 0 data bytes, which is
        // rejected with its own message.
        assertEquals("No data bytes provided", assertThrows(IllegalArgumentException::class.java) { holder.encode(4, IntArray(4)) }.message)
    }

    @Test
    fun cameraManagerCallsReachTheCameraService() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        // Registers camera "0" so the holder's characteristics lookup returns this exact object.
        shadowOf(context.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        // The map inside the ValueHolder is where the holder keeps availability wrappers, as read
        // at the wrappers line below.
        val holder = TaggedHolder(context, ValueHolder(HashMap<Any?, Any?>(), null, 0))
        // Runs submitted work inline on the calling thread.
        val direct = SerialExecutor(Runnable::run)
        assertSame(characteristics, holder.getCameraCharacteristics("0"))
        var opened: CameraDevice? = null
        holder.openCamera("0", direct, object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) { opened = camera }
            override fun onDisconnected(camera: CameraDevice) {}
            override fun onError(camera: CameraDevice, error: Int) {}
        })
        // The shadow camera delivers onOpened through the main looper, so opened stays null until
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("0", opened?.id)

        val callback = object : CameraManager.AvailabilityCallback() {}
        holder.registerAvailability(direct, callback)
        // Registering the same callback twice must leave one wrapper, otherwise single() below
        // throws.
        holder.registerAvailability(direct, callback)
        val wrappers = (holder.primary as ValueHolder).first as HashMap<*, *>
        val wrapper = wrappers.values.single() as AvailabilityWrapper
        holder.unregisterAvailability(callback)
        // Unregistering disables the wrapper and removes it from the map.
        assertTrue(wrapper.disabled && wrappers.isEmpty())
    }

    @Test
    fun captureBurstsWrapTheListenerAndAnswerTheSequenceId() {
        val session = mock(CameraCaptureSession::class.java)
        val request = mock(CaptureRequest::class.java)
        val handler = android.os.Handler(Looper.getMainLooper())
        // The mocked session answers only when it is given this exact handler (same(handler)), so
        // these stubs match only if the holder passes on the handler it was built with.
        val holder = TaggedHolder(session, quavivio.decode.HandlerHolder(null, handler))
        val sent = ArrayList<CameraCaptureSession.CaptureCallback>()
        // Each stub keeps the callback the holder passed in and returns a sequence id, 7 for a
        // single burst and 8 for a repeating burst, which the holder must hand back.
        `when`(session.captureBurst(any(), any(), same(handler))).then { sent.add(it.getArgument(1)); 7 }
        `when`(session.setRepeatingBurst(any(), any(), same(handler))).then { sent.add(it.getArgument(1)); 8 }
        val started = ArrayList<Long>()
        val listener = object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureStarted(s: CameraCaptureSession, r: CaptureRequest, time: Long, frame: Long) { started.add(frame) }
        }
        val queued = ArrayList<Runnable>()
        // Queues work instead of running it, so any delivery routed through the executor stays
        // pending until the queue is drained.
        val executor = SerialExecutor { queued.add(it) }
        assertEquals(7, holder.captureBurst(listOf(request), executor, listener))
        assertEquals(8, holder.repeatBurst(listOf(request), executor, listener))
        // Fires each captured callback with its index as the frame number, 0 for the burst and 1
        // for the repeating burst.
        sent.forEachIndexed { i, callback -> callback.onCaptureStarted(session, request, 0, i.toLong()) }
        // Nothing reaches the listener before the queue runs, and each burst was given its own
        // callback object.
        assertTrue(started.isEmpty() && sent[0] !== sent[1])
        queued.forEach(Runnable::run)
        // Draining the queue delivers both frames in submission order.
        assertEquals(listOf(0L, 1L), started)
    }

    @Test
    fun suggestedStreamSpecsKeepAttachedSurfacesAndFitNewOnes() {
        val holder = TaggedHolder(UseCaseConfigSource { emptyMap() })
        // Output sizes offered for format 35 on camera "0".
        val sizes = mapOf(35 to listOf(Size(1920, 1080), Size(1280, 720), Size(640, 480)))
        holder.setSurfaceManager(ValueHolder(hashMapOf<Any?, Any?>("0" to SurfaceCombinations(sizes)), null, 0))
        // Preview is passed in the attached list with a 1280x720 spec already set, while video is
        // new and targets 1000x800.
        val preview = BoundUseCase(BoundUseCase.PREVIEW, PreviewOptions(35)).apply { attachedStreamSpec = StreamSpecData(Size(1280, 720)) }
        val video = BoundUseCase(BoundUseCase.VIDEO_CAPTURE, UseCaseOptions(35, mapOf(UseCaseOptions.targetResolutionOption to Size(1000, 800))))
        val range = StreamSpecData.DEFAULT_RANGE
        val specs = holder.computeSuggestedStreamSpecs(0, CameraInfoSource("0", null), arrayListOf(video), listOf(preview), CameraSetup(), range)
        // The expected 640x480 is the only listed size that fits inside 1000x800 on both sides.
        assertEquals(Size(640, 480), (specs[video] as StreamSpecData).resolution)
        // The attached preview keeps the resolution it already had.
        assertEquals(Size(1280, 720), (specs[preview] as StreamSpecData).resolution)
        assertThrows(IllegalArgumentException::class.java) {
            // Camera "9" has no entry in the surface manager map, so the computation is rejected.
            holder.computeSuggestedStreamSpecs(0, CameraInfoSource("9", null), arrayListOf(video), emptyList<Any>(), CameraSetup(), range)
        }
    }

    @Test
    fun listenersSeeValuesUntilRemovedAndReAddingReplacesTheEntry() {
        val holder = TaggedHolder(19)
        val seen = ArrayList<Any?>()
        val observer = StateObserver<Any?> { seen.add(it) }
        // Blocks until a no-op task on the shared scheduler has finished. It is called after each
        // listener change so that the change has taken effect before the next value is set.
        val settle = { SharedExecutors.sharedScheduler().submit {}.get() }
        @Suppress("UNCHECKED_CAST") val live = holder.secondary as E_2<Any?>
        holder.addListener(WrappedExecutor(Runnable::run), observer)
        settle()
        live.value = "a"
        holder.addListener(WrappedExecutor(Runnable::run), observer)
        settle()
        live.value = "b"
        holder.removeListener(observer)
        holder.removeListener(observer)
        settle()
        live.value = "c"
        // Trace: "a" is seen when set, then again when the same observer is re-added, and "b"
        // once, which shows the re-add replaced the entry rather than adding a second one. After
        // removal (the second remove being a no-op), "c" is not seen.
        assertEquals(listOf("a", "a", "b"), seen)
    }

    @Test
    fun registrationInfoTimerGetAndToString() {
        val registry = TaggedHolder(RegistrySnapshot(emptyMap(), emptyMap()))
        val make: (Any) -> Any = { it }
        registry.registerPrimitiveConstructor(ConstructorEntry(String::class.java, make))
        // Registering the same class with the same factory instance again is accepted.
        registry.registerPrimitiveConstructor(ConstructorEntry(String::class.java, make))
        // A different factory for an already registered class is refused.
        assertThrows(GeneralSecurityException::class.java) { registry.registerPrimitiveConstructor(ConstructorEntry(String::class.java) { 1 }) }
        registry.registerPrimitiveWrapper(WrapperEntry(Int::class.java, Long::class.java))
        registry.registerPrimitiveWrapper(WrapperEntry(Int::class.java, Long::class.java))
        // The same rule holds for wrappers: an identical pair repeats without error, but a new
        // target class for Int is refused.
        assertThrows(GeneralSecurityException::class.java) { registry.registerPrimitiveWrapper(WrapperEntry(Int::class.java, String::class.java)) }

        val field = TaggedHolder("field")
        val runWith = javaClass.getAnnotation(RunWith::class.java) as java.lang.annotation.Annotation
        field.addProperty(runWith)
        val info = field.buildCameraInfo()
        field.addProperty(javaClass.getMethod("registrationInfoTimerGetAndToString").getAnnotation(Test::class.java) as java.lang.annotation.Annotation)
        // info was built before the Test annotation was added and still holds only the RunWith
        // entry, keyed by annotation type.
        assertEquals(FieldInfo("field", mapOf(RunWith::class.java to runWith)), info)

        // Scheduled an hour ahead so that it is still pending when the timer is cancelled.
        val future = Executors.newSingleThreadScheduledExecutor().schedule({}, 1, TimeUnit.HOURS)
        val handle = TaskHandle(0, null, null, null, false).apply { this.future = future }
        // The second cancelTimer must not throw once the first has cleared secondary.
        val timer = TaggedHolder(0, null, handle).apply { cancelTimer(); cancelTimer() }
        assertTrue(handle.flag.get() && future.isCancelled && timer.secondary == null)

        val backends = BackendRegistry(emptyMap())
        assertSame(backends, (TaggedHolder(14, ProviderApi { backends }, ContextHolder(context)).get() as CreationContext).registry)
        val store = EventStore()
        val scheduling = TaggedHolder(15, LazyValue { "work" }, ProviderApi { store })
        val setup = scheduling.get() as SchedulerSetup
        // Each get() builds a new SchedulerSetup that takes the store from the provider, and the
        // wall clock differs between calls.
        assertTrue(setup.eventStore === store && setup.wallClock !== (scheduling.get() as SchedulerSetup).wallClock)
        // toString lists features before use cases, even though the constructor takes use cases
        // first.
        assertEquals("ResolvedFeatureCombination(features=[hdr], useCases=[preview])", TaggedHolder(setOf("preview"), setOf("hdr")).toString())
    }

    /** Robolectric has no Android keystore: this JCA provider keeps generated key pairs by alias. */
    object FakeKeyStore {
        /**
         * Shared by Generator and Store, so a pair generated under an alias is what the keystore
         * returns. install clears it.
         */
        val keys = HashMap<String, KeyPair>()
        val names = listOf("AndroidKeyStore", "AndroidKeyStoreBCWorkaround")

        fun install() {
            keys.clear()
            names.forEach(Security::removeProvider)
            // The JCA creates these classes by name through reflection, so each needs a public
            // no-argument constructor.
            Security.addProvider(object : Provider("AndroidKeyStore", "1", "test") {
                init { put("KeyStore.AndroidKeyStore", Store::class.java.name); put("KeyPairGenerator.RSA", Generator::class.java.name) }
            })
            Security.addProvider(object : Provider("AndroidKeyStoreBCWorkaround", "1", "test") {
                // Points the RSA transformation at the JDK's cipher class under the second
                // provider name.
                init { put("Cipher.RSA/ECB/PKCS1Padding", "com.sun.crypto.provider.RSACipher") }
            })
        }

        class Generator : KeyPairGeneratorSpi() {
            private var alias = ""
            /**
             * Only the spec form of initialize is supported, because the alias comes from the
             * KeyGenParameterSpec.
             */
            override fun initialize(size: Int, r: SecureRandom?) = no()
            override fun initialize(p: AlgorithmParameterSpec, r: SecureRandom?) { alias = (p as KeyGenParameterSpec).keystoreAlias }
            /**
             * Creates a real 2048-bit pair with the JDK provider and stores it under the current
             * alias, replacing any earlier pair for that alias.
             */
            override fun generateKeyPair(): KeyPair =
                KeyPairGenerator.getInstance("RSA", "SunRsaSign").apply { initialize(2048) }.generateKeyPair().also { keys[alias] = it }
        }

        class Store : KeyStoreSpi() {
            /**
             * Only the private half is exposed, and no certificate is kept, so the public key is
             * never available from the store.
             */
            override fun engineGetKey(a: String, p: CharArray?): Key? = keys[a]?.private
            override fun engineContainsAlias(a: String) = a in keys
            override fun engineIsKeyEntry(a: String) = a in keys
            override fun engineAliases() = Collections.enumeration(keys.keys)
            override fun engineSize() = keys.size
            override fun engineLoad(s: InputStream?, p: CharArray?) {}
            override fun engineGetCertificateChain(a: String): Array<Certificate>? = null
            override fun engineGetCertificate(a: String): Certificate? = null
            override fun engineIsCertificateEntry(a: String) = false
            override fun engineDeleteEntry(a: String) = no()
            override fun engineGetCreationDate(a: String) = no()
            override fun engineGetCertificateAlias(c: Certificate) = no()
            override fun engineSetKeyEntry(a: String, k: Key, p: CharArray?, c: Array<Certificate>?) = no()
            override fun engineSetKeyEntry(a: String, k: ByteArray, c: Array<Certificate>?) = no()
            override fun engineSetCertificateEntry(a: String, c: Certificate) = no()
            override fun engineStore(s: OutputStream, p: CharArray?) = no()
        }

        /**
         * Returns Nothing, so overrides with any return type can delegate to it.
         */
        fun no(): Nothing = throw UnsupportedOperationException()
    }
}
