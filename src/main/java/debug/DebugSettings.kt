package debug

/** Settings of debug builds; this build has none, so every check stays in force. */
object DebugSettings {
    fun isSkipPurchaseValidation(): Boolean = false
}
