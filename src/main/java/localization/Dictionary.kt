package localization

/**
 * Values that a binding context takes in under one root key, e.g. "translations" or "item".
 */
interface Dictionary {
    val rootKey: String
    val dictionary: Map<String, Any>
}
