package camera2

/** The switch index of a controller state, as the state checks read it. */
object StateOrdinals {
    @JvmStatic
    fun ordinal(state: CameraController.InternalState): Int = state.ordinal
}
