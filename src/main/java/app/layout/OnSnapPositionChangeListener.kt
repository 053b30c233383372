package app.layout

/** Told the adapter position that a snapping list has come to rest on, each time it changes. */
fun interface OnSnapPositionChangeListener {
    fun onSnapPositionChange(position: Int)
}
