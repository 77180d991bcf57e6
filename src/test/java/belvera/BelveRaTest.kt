/*
 * Exercises BelveRa.reportCrash under two static switches. While disabled it does nothing, and
 * while enabled it marks the given object ignored. Only with SdkSettings logging on does it also
 * pass the error to b.analyzed and write one shield_log_ report into the directory from
 * d4.k_2.p().
 */
package belvera

import android.support.v4.media.session.b
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.SdkSettings

@RunWith(RobolectricTestRunner::class)
class BelveRaTest {
    /**
     * Resets the static switches and b.analyzed so that other tests start from the defaults.
     */
    @After
    fun tearDown() {
        BelveRa.enabled = false
        SdkSettings.loggingEnabled = false
        b.analyzed.clear()
    }

    @Test
    fun marksIgnoredWhileEnabledAndReportsOnlyWithLogging() {
        d4.k_2.cacheDir = RuntimeEnvironment.getApplication().cacheDir
        val dir = d4.k_2.p()!!
        val error = IllegalStateException("x")
        val first = Any()
        BelveRa.reportCrash(error, first)
        assertFalse(BelveRa.isIgnored(first))

        BelveRa.enabled = true
        BelveRa.reportCrash(error, first)
        assertTrue(BelveRa.isIgnored(first))
        assertTrue(b.analyzed.isEmpty() && dir.list()!!.isEmpty())

        SdkSettings.loggingEnabled = true
        BelveRa.reportCrash(error, Any())
        assertEquals(listOf(error), b.analyzed)
        val report = dir.listFiles()!!.single()
        assertTrue(report.name.startsWith("shield_log_") && report.readText().contains("IllegalStateException"))
    }
}
