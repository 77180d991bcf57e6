package app.audioformat

import app.extractor.Extractor

/** Reads a plain audio stream. */
class AudioExtractor : Extractor
