package app.containerformat

import app.extractor.Extractor

/** Reads a container file (such as MP4) with its tracks. */
class ContainerExtractor : Extractor
