package dismissible

/** A dialog that tells its host when the user closes it. */
interface DismissibleFragment {
    fun setDismissListener(listener: () -> Unit)
}
