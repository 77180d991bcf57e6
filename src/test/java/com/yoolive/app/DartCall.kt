package com.yoolive.app

import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The Dart side's example: starts MainActivity, sends one call on a channel as Dart would and prints
 * the reply and everything native code sent to Dart meanwhile. Left out of the default test run:
 * mvn -q test -Dtest=DartCall -Dchannel=yoo_live/device -Dmethod=getDeviceTier -Dargs='{}'
 * Optional -DviewType=vap_view -DviewId=1 creates that platform view first.
 */
@RunWith(RobolectricTestRunner::class)
class DartCall {
    private fun plain(v: Any?): Any? = when (v) {
        is JSONObject -> v.keys().asSequence().associateWith { plain(v.get(it)) }
        is JSONArray -> (0 until v.length()).map { plain(v.get(it)) }
        JSONObject.NULL -> null
        else -> v
    }

    @Test
    fun call() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val engine = activity.flutterEngine!!
        System.getProperty("viewType")?.let {
            engine.platformViewRegistry.createView(activity, it, System.getProperty("viewId", "0").toInt(), null)
        }
        val args = plain(JSONObject(System.getProperty("args", "{}")))
        val reply = engine.dartExecutor.callFromDart(System.getProperty("channel"), System.getProperty("method"), args)
        val deadline = System.currentTimeMillis() + 10_000
        while (!reply.answered && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        println("reply: $reply")
        engine.dartExecutor.sentToDart.toList().forEach { println("to Dart: $it") }
    }
}
