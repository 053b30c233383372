package ui

/** The number, at most [max]. */
fun Int.clampMax(max: Int): Int = coerceAtMost(max)
