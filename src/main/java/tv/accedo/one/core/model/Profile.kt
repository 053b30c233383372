package tv.accedo.one.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Profile(
    val attributes: Attribute = emptyMap(),
    val preferences: Attribute = emptyMap()
) {
    // Value of the first attribute whose key is "email", ignoring case
    val email: String? by lazy {
        // A null value gives the string "null"; no matching key gives null.
        attributes.keys.find { it.equals("email", ignoreCase = true) }?.let { key ->
            attributes[key].toString()
        }
    }
}
