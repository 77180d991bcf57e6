/*
 * Checks TraceHelper through Robolectric's ShadowTrace: with tracing enabled, an async section
 * opened under a name and cookie stays recorded until it is ended with the same pair, and
 * setTraceCounter takes the value first and stores it as a Long.
 */
package app.trace

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowTrace

@RunWith(RobolectricTestRunner::class)
class TraceHelperTest {
    @Test
    fun asyncSectionsAndCounter() {
        ShadowTrace.setEnabled(true)
        assertTrue(TraceHelper.isTraceEnabled())
        TraceHelper.beginAsyncTrace("load", 3)
        assertEquals(listOf("load" to 3), ShadowTrace.getCurrentAsyncSections().map { it.sectionName to it.cookie })
        TraceHelper.endAsyncTrace("load", 3)
        assertTrue(ShadowTrace.getCurrentAsyncSections().isEmpty())
        TraceHelper.setTraceCounter(42, "frames")
        assertEquals(listOf("frames" to 42L), ShadowTrace.getCounters().map { it.name to it.value })
    }
}
