// Stand-in for Flutter's DartExecutor: the engine's messenger.
package io.flutter.embedding.engine.dart

class DartExecutor : io.flutter.plugin.common.BinaryMessenger()
