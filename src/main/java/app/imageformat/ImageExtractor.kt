package app.imageformat

import app.extractor.Extractor

/** Reads a still image as a media stream. */
class ImageExtractor : Extractor
