package runtimes

import engines.EngineLoader

/** Loads the game runtime core the same way the engine loader does. */
class RuntimeLoader : EngineLoader("runtime")
