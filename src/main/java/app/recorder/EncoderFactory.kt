package app.recorder

import app.encoder.EncoderConfig
import java.util.concurrent.Executor

/** Creates the video encoder for a config; it fails when the config can't be encoded. */
fun interface EncoderFactory {
    fun createEncoder(executor: Executor, config: EncoderConfig): Any
}
