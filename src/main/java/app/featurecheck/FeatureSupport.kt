/*
 * Reads a use case's type, UNDEFINED unless its constructor was given one.
 */
package app.featurecheck

import app.core.UseCase
import app.usecasetype.UseCaseType

object FeatureSupport {
    @JvmStatic
    fun useCaseTypeOf(useCase: UseCase): UseCaseType = useCase.type
}
