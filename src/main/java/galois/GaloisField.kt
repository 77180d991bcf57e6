package galois

/**
 * GF(size) built from a primitive polynomial: exp and log tables, with generatorBase the first
 * power used by Reed-Solomon generators (0 for QR codes over 0x11D, 1 for Data Matrix over 0x12D).
 */
class GaloisField(val primitive: Int, val size: Int, val generatorBase: Int) {
    val expTable = IntArray(size)
    val logTable = IntArray(size)
    val zero: GaloisPoly

    init {
        var x = 1
        for (i in 0 until size) {
            expTable[i] = x
            x = x shl 1
            if (x >= size) x = (x xor primitive) and (size - 1)
        }
        for (i in 0 until size - 1) logTable[expTable[i]] = i
        zero = GaloisPoly(this, intArrayOf(0))
    }

    fun multiply(a: Int, b: Int): Int =
        if (a == 0 || b == 0) 0 else expTable[(logTable[a] + logTable[b]) % (size - 1)]
}
