package layout

/**
 * @param kind is to store the kind of the sizer that should use.
 */
internal class SizerFactory private constructor(private val kind: Int) : Function0<Any> {

    companion object {
        /**
         * A sizer that scales the content to fit inside the container.
         */
        val FIT_INSIDE = SizerFactory(1)

        /**
         * A sizer that scales the content to cover the container.
         */
        val FIT_OUTSIDE = SizerFactory(0)

        /**
         * A default sizer that just fills the container.
         */
        val FILL = SizerFactory(2)
    }

    /**
     * Each call builds a new sizer, so stored sizes are never shared between calls; any unknown
     * kind falls back to FillSizer.
     */
    override fun invoke(): Any {
        return when (kind) {
            0 -> FitOutsideSizer()
            1 -> FitInsideSizer()
            else -> FillSizer()
        }
    }
}
