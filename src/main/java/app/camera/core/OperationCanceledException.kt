package app.camera.core

/** A camera operation was cancelled, by a newer call or because the camera is not active. */
class OperationCanceledException(message: String) : Exception(message)
