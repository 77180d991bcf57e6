/*
 * Each test here builds FaceDetectHandler objects with an integer kind and checks one behaviour of
 * theirs, so the expected answers are listed kind by kind. The tests run under Robolectric, which
 * makes Size, Base64, SQLite and the application Context real Android objects. The tests share no
 * state with each other except FaceDetectPipeline.inFlight, which the last test sets before each
 * call and expects to be cleared.
 */
package app.camera

import android.content.ContentValues
import android.content.Context
import android.util.Base64
import android.util.Size
import app.audioformat.AudioExtractor
import app.camera.core.SurfaceRequest
import app.containerformat.ContainerExtractor
import app.imageformat.ImageExtractor
import app.lanvelix.FaceDetectPipeline
import app.priority.Priority
import app.registry.RestrictedComponentContainer
import app.transport.TransportContext
import com.google.firebase.installations.FirebaseInstallationsRegistrar.Installations
import com.google.firebase.perf.FirebasePerfRegistrar.Performance
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FaceDetectHandlerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Local version of assertThrows. It runs block and keeps only the exception, which is null if
     * block returned normally. It passes when that exception is a T, subclasses included. A normal
     * return fails with the message "but got null".
     */
    private inline fun <reified T : Throwable> assertThrows(block: () -> Unit) {
        val thrown = runCatching(block).exceptionOrNull()
        assertTrue("expected ${T::class.java.simpleName} but got $thrown", thrown is T)
    }

    @Test
    fun providesOneSurfaceOfTheRequestedSizeAndReleasesALateOne() {
        val request = SurfaceRequest(Size(320, 240))
        // provideSurface fills request.surface, and the !! on the next line fails the test if no
        // surface was supplied.
        FaceDetectHandler(0).provideSurface(request)
        val first = request.surface!!
        assertTrue(request.isServiced() && first.isValid)
        // the request is serviced once: the second surface goes straight to its release callback
        FaceDetectHandler(0).provideSurface(request)
        // The request still holds the first surface, checked by identity, and that surface stays
        // valid. The late surface neither replaced nor invalidated it.
        assertSame(first, request.surface)
        assertTrue(first.isValid)
    }

    @Test
    fun acceptChecksTheSourceForKindZero() {
        FaceDetectHandler(0).accept(SourceHolder("source"))
        // For kind 0, accept reads the holder's source. A non-null source returns normally, while
        // a null one throws NullPointerException.
        assertThrows<NullPointerException> { FaceDetectHandler(0).accept(SourceHolder(null)) }
    }

    @Test
    fun applyKindsGiveTheirFixedAnswers() {
        // Kinds 1, 6 and 7 return fixed booleans, and kinds 2, 0xB and 0xE return null, whatever
        // the input. Kind 4 returns true for [false, true] and false for an empty list. Kind 0x19
        // returns its argument unchanged.
        assertEquals(true, FaceDetectHandler(1).apply("x"))
        assertNull(FaceDetectHandler(2).apply("x"))
        assertEquals(true, FaceDetectHandler(4).apply(listOf(false, true)))
        assertEquals(false, FaceDetectHandler(4).apply(emptyList<Any>()))
        assertEquals(false, FaceDetectHandler(6).apply("x"))
        assertEquals(false, FaceDetectHandler(7).apply("x"))
        assertNull(FaceDetectHandler(0xB).apply("x"))
        assertNull(FaceDetectHandler(0xE).apply("x"))
        assertEquals("x", FaceDetectHandler(0x19).apply("x"))
    }

    @Test
    fun defaultApplyReadsEachContextThatHasEvents() {
        // The database comes from the R4.g_2 helper and rows are inserted directly: three
        // transport contexts and three events. Two events belong to cct, one to fll and none to
        // idle.
        val db = R4.g_2(context, R4.g_2.Limits(10)).a()
        fun context(backend: String, priority: Int, extras: String?) = db.insert("transport_contexts", null, ContentValues().apply {
            put("backend_name", backend); put("priority", priority); put("extras", extras)
        })
        fun event(contextId: Long) = db.insert("events", null, ContentValues().apply { put("context_id", contextId) })
        // Extras are stored Base64-encoded with flag 0, and the handler must decode them back to
        // the bytes 7, 8.
        val withExtras = context("cct", 2, Base64.encodeToString(byteArrayOf(7, 8), 0))
        val plain = context("fll", 1, null)
        context("idle", 0, null)
        event(withExtras); event(withExtras); event(plain)

        // Kind 0 given a database returns one TransportContext per context that has events. idle
        // has none, so the size is 2, and cct's two events still yield a single entry.
        val contexts = FaceDetectHandler(0).apply(db) as List<*>
        assertEquals(2, contexts.size)
        val cct = contexts.first { (it as TransportContext).backendName == "cct" } as TransportContext
        // Stored priority 2 comes back as Priority.HIGHEST and 1 as VERY_LOW. A null extras column
        // gives null extras in the fll context.
        assertEquals(Priority.HIGHEST, cct.priority)
        assertArrayEquals(byteArrayOf(7, 8), cct.extras)
        assertEquals(TransportContext("fll", Priority.VERY_LOW, null), contexts.first { it != cct })
    }

    @Test
    fun extractorsByKind() {
        // single() also checks that each kind returns exactly one extractor.
        assertTrue(FaceDetectHandler(0x12).getExtractors().single() is ImageExtractor)
        assertTrue(FaceDetectHandler(0x17).getExtractors().single() is AudioExtractor)
        assertTrue(FaceDetectHandler(0).getExtractors().single() is ContainerExtractor)
    }

    @Test
    fun optionalExtractorModulesAreAbsent() {
        // Neither kind's extractor class can be loaded in this test run, so each call throws
        // ClassNotFoundException.
        assertThrows<ClassNotFoundException> { FaceDetectHandler(0xF).loadExtractorConstructor() }
        assertThrows<ClassNotFoundException> { FaceDetectHandler(0).loadExtractorConstructor() }
    }

    @Test
    fun createBuildsTheRegistrarComponentFromDeclaredDependencies() {
        val installations = Installations(context)
        // The container offers only Context and Installations, so create can draw its dependencies
        // from nothing else.
        val container = RestrictedComponentContainer(
            setOf(Context::class.java, Installations::class.java),
            mapOf(Context::class.java to context, Installations::class.java to installations)
        )
        // Kind 0x11 builds an Installations around the container's Context. Kind 0 builds a
        // Performance holding the very Installations instance from the container. Both are checked
        // by identity.
        assertSame(context, (FaceDetectHandler(0x11).create(container) as Installations).context)
        assertSame(installations, (FaceDetectHandler(0).create(container) as Performance).installations)
    }

    @Test
    fun failureReleasesTheInFlightClaim() {
        // The flag is set to true before each call, so kinds 21 and 0 are each shown to clear it
        // on their own.
        for (kind in listOf(21, 0)) {
            FaceDetectPipeline.inFlight.set(true)
            FaceDetectHandler(kind).onFailure(RuntimeException("no model"))
            assertFalse(FaceDetectPipeline.inFlight.get())
        }
    }
}
