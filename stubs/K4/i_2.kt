// Stand-in for the data transport's context: backend name, extras and priority, made by its builder.
package K4

class i_2(@JvmField val a: String, @JvmField val b: ByteArray?, @JvmField val c: H4.e_2) {
    class Builder {
        @JvmField var a: String? = null
        @JvmField var b_2: ByteArray? = null
        @JvmField var d: H4.e_2? = null

        fun K(name: String?): Builder {
            a = name
            return this
        }

        fun j(): i_2 = i_2(checkNotNull(a) { "Null backendName" }, b_2, checkNotNull(d) { "Null priority" })
    }

    companion object {
        /** A builder with the default priority. */
        @JvmStatic
        fun a(): Builder = Builder().also { it.d = H4.e_2.DEFAULT }
    }
}
