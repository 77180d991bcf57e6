package app.usecasetype

/** What a use case does with the camera; UNDEFINED when it is none of the known kinds. */
enum class UseCaseType { PREVIEW, IMAGE_CAPTURE, VIDEO_CAPTURE, UNDEFINED }
