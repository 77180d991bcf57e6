// Stand-in for flutter-webrtc's audio processing adapter: keeps the processors added and runs each audio frame through them in order.
package com.cloudwebrtc.webrtc.audio

import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList

class AudioProcessingAdapter {
    interface ExternalAudioFrameProcessing {
        fun initialize(sampleRate: Int, channels: Int)
        fun reset(newRate: Int)
        fun process(numBands: Int, numFrames: Int, buffer: ByteBuffer)
    }

    private val processors = CopyOnWriteArrayList<ExternalAudioFrameProcessing>()

    fun addProcessor(processor: ExternalAudioFrameProcessing) { processors.add(processor) }

    fun removeProcessor(processor: ExternalAudioFrameProcessing) { processors.remove(processor) }

    /** Called by whoever plays the microphone when the stream's format is set or changes. */
    fun initialize(sampleRate: Int, channels: Int) = processors.forEach { it.initialize(sampleRate, channels) }

    fun reset(newRate: Int) = processors.forEach { it.reset(newRate) }

    /** One capture frame (float samples, little-endian, in place) handed over by the microphone. */
    fun process(numBands: Int, numFrames: Int, buffer: ByteBuffer) = processors.forEach { it.process(numBands, numFrames, buffer) }
}

/** Holds the adapter that runs on captured (microphone) audio after WebRTC's own processing. */
class AudioProcessingController {
    val capturePostProcessing = AudioProcessingAdapter()
}
