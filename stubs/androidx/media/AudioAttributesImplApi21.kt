// Stand-in for the media compat library's audio attributes on API 21 and later: wraps the platform attributes.
package androidx.media

import android.media.AudioAttributes

class AudioAttributesImplApi21(@JvmField val attributes: AudioAttributes) : AudioAttributesImpl {
    override fun getAudioAttributes(): AudioAttributes = attributes
}
