/*
 * Holds one immutable set of Android audio playback settings and turns part of it into platform
 * AudioAttributes, with value equality, hashing and a readable string.
 */
package audio.context

import android.media.AudioAttributes
import java.util.Objects

data class AudioContextAndroid(
    val contentType: Int,
    val usageType: Int,
    val audioFocus: Int,
    val audioMode: Int,
    val isSpeakerphoneOn: Boolean,
    val stayAwake: Boolean,
) {
    /**
     * Only usageType and contentType are passed on, so the other four fields have no effect on the
     * attributes built here.
     */
    fun toAudioAttributes(): AudioAttributes =
        AudioAttributes.Builder()
            .setUsage(usageType)
            .setContentType(contentType)
            .build()

    override fun hashCode(): Int =
        Objects.hash(isSpeakerphoneOn, stayAwake, contentType, usageType, audioFocus, audioMode)

    override fun toString(): String =
        "AudioContextAndroid(isSpeakerphoneOn=$isSpeakerphoneOn, stayAwake=$stayAwake, " +
            "contentType=$contentType, usageType=$usageType, audioFocus=$audioFocus, audioMode=$audioMode)"
}
