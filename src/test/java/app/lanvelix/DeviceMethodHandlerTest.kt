/*
 * These tests call MainActivity's device, screen and audio-route method channels as Dart would,
 * and check the replies against state arranged through Robolectric shadows. That state covers
 * window flags and size, memory, ABI, Build fields, the codec list and AudioManager outputs. Every
 * call goes through call(), which idles the main looper until the reply is answered. Shadow state
 * is changed inside a test before the channel call that reads it, so the order of setter and call
 * within each step matters.
 */
package app.lanvelix

import android.app.ActivityManager
import android.content.Context
import android.graphics.BitmapFactory
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import android.view.WindowManager
import com.yoolive.app.MainActivity
import com.yoolive.app.MainActivity.Companion.AUDIO_ROUTE_CHANNEL as ROUTE
import com.yoolive.app.MainActivity.Companion.SCREEN_CHANNEL as SCREEN
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceMethodHandlerTest {
    // setup() takes the activity through create, start and resume until it is visible, so the
    // Flutter engine and a laid-out decor view exist.
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun call(channel: String, method: String, args: Any? = null): BinaryMessenger.Reply {
        // callFromDart returns a reply object at once, and the handler may answer later. The loop
        // idles the main looper every 10 ms until answered is set or 5000 ms pass. An unanswered
        // reply is returned as is, so the asserts then fail on its empty value.
        val reply = activity.flutterEngine!!.dartExecutor.callFromDart(channel, method, args)
        val end = System.currentTimeMillis() + 5000
        while (!reply.answered && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
        return reply
    }

    private fun device(method: String) = call(MainActivity.DEVICE_CHANNEL, method).value

    private fun tier() = device("getDeviceTier") as Map<*, *>

    // Replaces the MemoryInfo that the shadow ActivityManager reports, with only totalMem set.
    private fun setMemory(bytes: Long) {
        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = bytes })
    }

    @Test
    fun screenshotWritesWindowPixelsAndProtectionTogglesFlagSecure() {
        // The reply value is a file path, and decoding it must give a bitmap exactly the size of
        // the decor view.
        val reply = call(SCREEN, "captureScreenshot")
        val bitmap = BitmapFactory.decodeFile(reply.value as String)
        val decor = activity.window.decorView
        assertEquals(decor.width to decor.height, bitmap.width to bitmap.height)

        // enableProtection and disableProtection both answer true, and set and clear FLAG_SECURE
        // on the window attributes.
        assertEquals(true, call(SCREEN, "enableProtection").value)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        assertEquals(true, call(SCREEN, "disableProtection").value)
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
        assertTrue(call(SCREEN, "other").notImplemented)
        // This activity is only created, never set up, so its window is not laid out. Capturing
        // then answers with error code EMPTY_VIEW, and that reply is read without idling the
        // looper.
        val unlaid = Robolectric.buildActivity(MainActivity::class.java).create().get()
        assertEquals("EMPTY_VIEW", unlaid.flutterEngine!!.dartExecutor.callFromDart(SCREEN, "captureScreenshot", null).errorCode)
    }

    @Test
    fun deviceTierFollowsMemoryAbiAndCores() {
        ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a"))
        // 8L shl 30 is 8 GiB, which is reported back as totalMemGb 8.0.
        setMemory(8L shl 30)
        val high = tier()
        val cores = Runtime.getRuntime().availableProcessors()
        // With 8 GiB and arm64-v8a, the tier is HIGH only when the machine running the test has at
        // least 4 cores, and MID otherwise.
        assertEquals(if (cores < 4) "MID" else "HIGH", high["tier"])
        assertEquals(8.0 to "arm64-v8a", high["totalMemGb"] to high["primaryAbi"])

        setMemory(4L shl 30)
        // 4 GiB gives MID even with a 64-bit ABI, whatever the core count.
        assertEquals("MID", tier()["tier"])
        // Memory under 3 GB is LOW before the ABI is looked at.
        setMemory(2684354560L)
        // 2684354560 bytes is 2.5 × 2^30, below the 3 GB line.
        assertEquals("LOW", tier()["tier"])
        // A 32-bit primary ABI is LOW whatever the memory; x86_64 is not 32-bit.
        setMemory(8L shl 30)
        // armeabi-v7a reports is32Bit true and tier LOW, even with 8 GiB of memory.
        ShadowBuild.setSupportedAbis(arrayOf("armeabi-v7a"))
        assertEquals(true to "LOW", tier().let { it["is32Bit"] to it["tier"] })
        ShadowBuild.setSupportedAbis(arrayOf("x86_64"))
        assertEquals(false, tier()["is32Bit"])
    }

    @Test
    fun emulatorSignals() {
        // Every Build field is first set to a neutral value, so only the fields changed below can
        // make the answer true.
        ShadowBuild.setFingerprint("acme/phone/release-keys")
        listOf(ShadowBuild::setModel, ShadowBuild::setManufacturer, ShadowBuild::setBrand, ShadowBuild::setDevice,
            ShadowBuild::setProduct, ShadowBuild::setHardware).forEach { it("acme") }
        assertEquals(false, device("isEmulator"))
        ShadowBuild.setBrand("generic")
        assertEquals(false, device("isEmulator")) // brand alone is not enough
        ShadowBuild.setDevice("generic_x86")
        // With brand generic and device generic_x86, the answer turns true.
        assertEquals(true, device("isEmulator"))
        ShadowBuild.setDevice("acme"); ShadowBuild.setHardware("ranchu")
        // Hardware ranchu also gives true after device is set back to acme, while brand is still
        // generic.
        assertEquals(true, device("isEmulator"))
    }

    // Registers one encoder with one capability per MIME type. The hw flag sets
    // hardware-accelerated, and its negation sets software-only.
    private fun addEncoder(name: String, hw: Boolean, vararg mimes: String) {
        val caps = mimes.map {
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true).setColorFormats(intArrayOf(0x7f000789))
                .setMediaFormat(android.media.MediaFormat().apply { setString(android.media.MediaFormat.KEY_MIME, it) }).build()
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
            .setIsHardwareAccelerated(hw).setIsSoftwareOnly(!hw).setCapabilities(*caps.toTypedArray()).build())
    }

    @Test
    fun probeEncodersCountsHardwareOnlyAndPrefersHevc() {
        addEncoder("c2.android.hevc.encoder", false, "video/hevc")
        addEncoder("c2.vendor.avc.encoder", true, "video/avc", "video/x-vnd.on2.vp9")
        // The HEVC encoder is software-only, so h265 is false. The hardware encoder covers avc and
        // vp9, so those are true and h264 is preferred. av1 has no encoder at all.
        assertEquals(mapOf("h264" to true, "h265" to false, "vp9" to true, "av1" to false, "preferred" to "h264"),
            device("probeEncoders"))
        // reset drops the encoders added above. With a hardware HEVC encoder present, preferred
        // becomes h265.
        ShadowMediaCodecList.reset()
        addEncoder("c2.vendor.hevc.encoder", true, "video/hevc")
        assertEquals("h265", (device("probeEncoders") as Map<*, *>)["preferred"])
    }

    @Test
    fun prewarmAnswersAtOnceAndLogsWithActivityTag() {
        // The reply true arrives before the warm-up has logged its end. The loop polls logs tagged
        // activity.logTag for a message starting "Encoder pre-warm done", failing after 5 s. It
        // does not idle the main looper while it waits.
        assertEquals(true, device("prewarmEncoder"))
        val end = System.currentTimeMillis() + 5000
        while (ShadowLog.getLogsForTag(activity.logTag).none { it.msg.startsWith("Encoder pre-warm done") }) {
            assertTrue(System.currentTimeMillis() < end); Thread.sleep(20)
        }
    }

    @Test
    fun bluetoothScoAndHeadsetRouting() {
        val am = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Starting SCO answers true and the AudioManager reports SCO on; stopping answers true and
        // turns it off.
        assertEquals(true, call(ROUTE, "startBluetoothSco").value)
        assertTrue(am.isBluetoothScoOn)
        assertEquals(true, call(ROUTE, "stopBluetoothSco").value)
        assertEquals(false, am.isBluetoothScoOn)

        val headset = "isBluetoothHeadsetConnected"
        val out = { type: Int -> AudioDeviceInfoBuilder.newBuilder().setType(type).build() }
        // With only the built-in speaker as output the headset check is false. Adding a Bluetooth
        // A2DP output makes it true.
        shadowOf(am).setOutputDevices(listOf(out(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)))
        assertEquals(false, call(ROUTE, headset).value)
        shadowOf(am).addOutputDevice(out(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP), false)
        assertEquals(true, call(ROUTE, headset).value)
        assertTrue(call(ROUTE, "other").notImplemented)
    }
}
