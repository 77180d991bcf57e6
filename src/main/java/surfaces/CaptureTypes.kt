package surfaces

import cameracore.BoundUseCase

object CaptureTypes {
    @JvmStatic
    fun captureTypesOf(useCase: BoundUseCase): List<Int> = listOf(useCase.captureType)
}
