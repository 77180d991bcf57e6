/*
 * Drives LogCapturePlugin through the engine's "yoo_live/tester_logs" channel the way Dart would,
 * and checks each method's answer and the plugin's service state. The first test runs start,
 * snapshot, stop, export and upload in that order on one activity. The second calls a plugin that
 * was never attached to an engine.
 */
package tester.logs

import com.yoolive.app.MainActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LogCapturePluginTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * This comes from the engine's plugin registry, so it is the same instance that answers the
     * channel calls below.
     */
    private val plugin = activity.flutterEngine!!.plugins.get(LogCapturePlugin::class.java) as LogCapturePlugin

    private fun call(method: String, args: Map<String, Any?> = emptyMap()) =
        activity.flutterEngine!!.dartExecutor.callFromDart("yoo_live/tester_logs", method, args)

    @Test
    fun startRecordsUserAndExportGivesUserAndCapturedLog() {
        // Start keeps the email even though capture fails, and the later snapshot's User line
        // shows it.
        assertEquals("START_FAILED", call("start", mapOf("email" to "tester@example.com")).errorCode)
        // The capture command is hidden (blank), so the start fails and says so.
        assertNull(plugin.service!!.process)
        assertTrue(ShadowLog.getLogsForTag("LogCapture").any { it.msg.startsWith("Failed to start logcat") })
        // The test writes this cache file itself because no capture process is running; snapshot
        // and export both return its text after the User line.
        File(activity.cacheDir, "yoo_tester_log.txt").writeText("line 1\nline 2\n")
        val expected = "User: tester@example.com\nline 1\nline 2\n"
        assertEquals(expected, call("snapshot").value)
        assertEquals(true, call("stop").value)
        assertEquals(expected, call("export").value)

        // A blank email is stored as "(anonymous)" rather than as an empty string.
        call("start", mapOf("email" to ""))
        assertEquals("(anonymous)", plugin.service!!.userEmail)
        assertTrue(call("upload").notImplemented)
    }

    @Test
    fun beforeAttachAnswersNoService() {
        val reply = BinaryMessenger.Reply()
        LogCapturePlugin().onMethodCall(MethodCall("snapshot", null), reply)
        assertEquals("NO_SERVICE", reply.errorCode)
    }
}
