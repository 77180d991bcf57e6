package app.core

import app.camera.core.SurfaceRequest
import app.usecasetype.UseCaseType

/** Answers a camera's surface requests; the request may come with a null (DispatchTask 17). */
fun interface SurfaceProvider {
    fun provideSurface(surfaceRequest: SurfaceRequest)

    fun onSurfaceRequested(surfaceRequest: SurfaceRequest?) = provideSurface(surfaceRequest!!)
}

/** The capture settings a camera starts with: none overridden. */
object CaptureSettings {
    @JvmField
    val DEFAULTS: Map<String, Any?> = emptyMap()
}

/** One use of the camera (preview, image or video capture), by name. */
open class UseCase(@JvmField val name: String, @JvmField val type: UseCaseType = UseCaseType.UNDEFINED) {
    override fun toString() = "UseCase($name)"
}
