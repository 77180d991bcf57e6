package galois

/**
 * A polynomial over a GaloisField, coefficients highest degree first. Leading zeros are dropped,
 * so coefficients[0] is 0 only for the zero polynomial.
 */
class GaloisPoly(val field: GaloisField, coefficients: IntArray) {
    val coefficients: IntArray

    init {
        require(coefficients.isNotEmpty())
        val first = coefficients.indexOfFirst { it != 0 }
        this.coefficients = when {
            coefficients.size == 1 || first == 0 -> coefficients
            first < 0 -> intArrayOf(0)
            else -> coefficients.copyOfRange(first, coefficients.size)
        }
    }

    fun degree(): Int = coefficients.size - 1

    fun isZero(): Boolean = coefficients[0] == 0

    /** Addition and subtraction are both xor in characteristic 2. */
    fun addOrSubtract(other: GaloisPoly): GaloisPoly {
        require(field == other.field) { "GenericGFPolys do not have same GenericGF field" }
        if (isZero()) return other
        if (other.isZero()) return this
        val (small, large) =
            if (coefficients.size > other.coefficients.size) other.coefficients to coefficients
            else coefficients to other.coefficients
        val sum = IntArray(large.size)
        val diff = large.size - small.size
        System.arraycopy(large, 0, sum, 0, diff)
        for (i in diff until large.size) sum[i] = small[i - diff] xor large[i]
        return GaloisPoly(field, sum)
    }
}
