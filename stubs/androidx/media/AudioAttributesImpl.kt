// Stand-in for the media compat library's audio attributes: the platform attributes behind a compat object.
package androidx.media

import android.media.AudioAttributes

interface AudioAttributesImpl {
    fun getAudioAttributes(): AudioAttributes?
}
