package encoder

/** Where an encoder takes its input from: byte buffers, or a surface ([SurfaceInput]). */
open class EncoderInput {
    lateinit var encoder: MediaEncoder
}

/** Input drawn on the codec's input surface. */
class SurfaceInput : EncoderInput()
